/*
 * Turns each atom reported by C1Checker into plain carbon by setting atomic number 6 and clearing
 * its alias. It always reports success.
 */
package beldetia.marvin.io.formats.vmn.fixers;

import beldetia.fixers.FixerInfo;
import beldetia.fixers.FixesExternal;
import beldetia.marvin.io.formats.vmn.checkers.C1Checker;
import beldetia.struc.MolAtom;

@FixesExternal(C1Checker.VMN_C1_ALIAS_ERROR)
@FixerInfo(
        name = "Fixes C1 atoms.",
        description = "Converts C1 atoms to C atoms.",
        actionStringToken = "fixc1"
)
public class C1Fixer extends VMNPseudoAtomFixer {

    @Override
    public boolean fix(final MolAtom atom) {
        atom.setAtno(6);
        atom.setAliasstr(null);
        return true;
    }
}
