/*
 * Replaces the alias of each atom reported by HomologyInRingChecker with "xx". It is called once
 * per atom by VMNPseudoAtomFixer and always reports success.
 */
package beldetia.marvin.io.formats.vmn.fixers;

import beldetia.fixers.FixerInfo;
import beldetia.fixers.FixesExternal;
import beldetia.marvin.io.formats.vmn.checkers.HomologyInRingChecker;
import beldetia.struc.MolAtom;

@FixesExternal(HomologyInRingChecker.VMN_HOMOLOGY_IN_RING_ERROR)
@FixerInfo(
        name = "Fixes non-XX homologies in rings.",
        description = "Converts homologies in rings to XX.",
        actionStringToken = "fixhomologyinring"
)
public class HomologyInRingFixer extends VMNPseudoAtomFixer {

    @Override
    public boolean fix(final MolAtom a) {

        a.setAliasstr("xx");
        return true;
    }
}
