/*
 * Deletes the isotope-labelled hydrogen atoms reported by DTOnRAtomChecker. It works from the
 * result's bond list, because the result's atom list holds the other ends of those bonds.
 */
package beldetia.marvin.io.formats.vmn.fixers;

import beldetia.checkers.result.StructureCheckerResult;
import beldetia.fixers.AbstractStructureFixer;
import beldetia.fixers.FixerInfo;
import beldetia.fixers.FixesExternal;
import beldetia.marvin.io.formats.vmn.checkers.DTOnRAtomChecker;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

import java.util.Iterator;

@FixesExternal(
        DTOnRAtomChecker.VMN_DT_ON_RATOM
)
@FixerInfo(
        name = "Fixes D/T on R-atoms.",
        description = "Deletes D/T ligands of R-atoms.",
        actionStringToken = "fixdtonratom"
)
public class DTOnRAtomFixer extends AbstractStructureFixer {

    @Override
    public boolean fix(StructureCheckerResult result) {

        final Molecule m = result.getMolecule();
        for (final Iterator bi = result.getBonds().iterator(); bi.hasNext(); ) {
            final MolBond b = (MolBond) bi.next();

            // The hydrogen end is picked as the atom with atomic number 1, preferring atom1. The
            // asserts restate the rules the checker used to select the bond.
            final MolAtom a = b.getAtom1().getAtno() == 1
                    ? b.getAtom1() : b.getAtom2();

            assert a.isSpecIsotopeSymbolUsed();
            assert b.getOtherAtom(a).getAtno() == 134;

            // Only the hydrogen is removed from the result's molecule; the atom it was bonded to
            // stays.
            m.removeAtom(a);
        }

        return true;
    }

}
