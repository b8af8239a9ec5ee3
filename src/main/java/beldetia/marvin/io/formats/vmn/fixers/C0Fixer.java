/*
 * Renames the alias of each atom reported with the C0 alias error to "CHK". It is called once per
 * atom by VMNPseudoAtomFixer and always reports success.
 */
package beldetia.marvin.io.formats.vmn.fixers;

import beldetia.fixers.FixerInfo;
import beldetia.fixers.FixesExternal;
import beldetia.marvin.io.formats.vmn.checkers.C0Checker;
import beldetia.struc.MolAtom;

/**
 * Changes C0 aliases to CHK.
 *
 */
@FixesExternal(C0Checker.VMN_C0_ALIAS_ERROR)
@FixerInfo(
        name = "Fixes C0 atoms.",
        description = "Converts C0 atoms to CHK.",
        actionStringToken = "fixc0"
)
public class C0Fixer extends VMNPseudoAtomFixer {

    @Override
    public boolean fix(final MolAtom atom) {
        atom.setAliasstr("CHK");
        return true;
    }
}
