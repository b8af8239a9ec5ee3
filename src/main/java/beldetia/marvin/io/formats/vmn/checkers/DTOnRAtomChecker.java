/*
 * Reports hydrogen atoms drawn with a specific isotope symbol that are bonded to an atom of atomic
 * number 134. The result lists those ligand atoms and the connecting bonds. check1 scans every
 * atom of the graph union once. DTOnRAtomFixer later uses only the bond list to find and delete
 * the hydrogens.
 */
package beldetia.marvin.io.formats.vmn.checkers;

import beldetia.checkers.CheckerInfo;
import beldetia.checkers.CheckerSeverity;
import beldetia.checkers.result.StructureCheckerResult;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.MoleculeGraph;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds R atoms with attached deuterium or tritium ligands.
 *
 */
@CheckerInfo(
        name = "Deuterium or Tritium on R-atom Error Checker",
        localMenuName = "DT on R-atom Error",
        description = "Detects R-atoms with D or T ligands.",
        noErrorMessage = "No R-atom with D or T ligands found.",
        oneErrorMessage = "DT on R-atom.",
        moreErrorMessage = "DT on R-atoms.",
        severity = CheckerSeverity.ERROR,
        actionStringToken = "dtonratomerror"
)
public class DTOnRAtomChecker extends VMNStructureChecker {
    
    public static final String VMN_DT_ON_RATOM = "VMN_DT_ON_RATOM";


    public DTOnRAtomChecker() {
        super(VMN_DT_ON_RATOM);
    }


    @Override
    protected StructureCheckerResult check1(final Molecule m) {

        final List atoms = new ArrayList();
        final List bonds = new ArrayList();

        final MoleculeGraph g = m.getGraphUnion();

        for (int i = 0, na = g.getAtomCount(); i < na; ++i) {
            final MolAtom a = g.getAtom(i);
            // Only atomic number 1 atoms with an isotope symbol and at least one bond go on, so
            // unbonded ones never reach the assertion below.
            if (a.getAtno() != 1 || !a.isSpecIsotopeSymbolUsed() || a.getBondCount() == 0) {
                continue;
            }

            // With assertions disabled, a hydrogen with more than one bond is still handled, but
            // only its first bond and ligand are examined.
            assert a.getBondCount() == 1;

            final MolBond b = a.getBond(0);
            final MolAtom l = a.getLigand(0);
            if (l.getAtno() == 134) {
                bonds.add(b);
                // One ligand can carry several such hydrogens. The contains check lists the ligand
                // once, while every bond is still recorded.
                if (!atoms.contains(l)) {
                    atoms.add(l);
                }
            }
        }

        return atoms.size() > 0
                ? new VMNCheckerResult(this, atoms, bonds, m, getErrorCode())
                : null;

    }

}
