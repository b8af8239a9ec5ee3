/*
 * Checks an R-group molecule for child bonds whose type differs from the matching bond on the
 * parent side. Only bonds that touch an atom with atomic number 138 are compared. check1 walks
 * every bond of the graph union and skips root bonds and bonds without such an atom. For each
 * remaining bond it asks findParentLigandBond for the counterpart, using one StaticRgMoleculeUtil
 * built per call. Each mismatch is stored as a consecutive pair, child bond then parent bond,
 * which is the layout AttachmentBondTypeFixer reads.
 */
package beldetia.marvin.io.formats.vmn.checkers;

import beldetia.checkers.CheckerInfo;
import beldetia.checkers.CheckerSeverity;
import beldetia.checkers.result.StructureCheckerResult;
import beldetia.common.util.IntVector;
import beldetia.enumeration.homology.StaticRgMoleculeUtil;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.MoleculeGraph;
import beldetia.struc.RgMolecule;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds attachment bond with star atom in this parent and bond
 * from parent that attached to that star atom with differing
 * types (single, aromatic, double) in the child.
 *
 */
@CheckerInfo(
        name = "R-group Attachment Bond Type Inconsistency Checker",
        localMenuName = "R-group Attachment Bond Type Inconsistency",
        description = "Detects R-group Attachment Bond Type Inconsistencies.",
        noErrorMessage = "R-group attachment bond types are OK.",
        oneErrorMessage = "R-group attachment bond type inconsistency.",
        moreErrorMessage = "R-group attachment bond type inconsistencies.",
        severity = CheckerSeverity.ERROR,
        actionStringToken = "attachmentbondtypeerror"
)
public class AttachmentBondTypeChecker extends VMNStructureChecker {

    /**
     * Error code given to the base class and named by AttachmentBondTypeFixer in its FixesExternal
     * annotation, which ties that fixer to this checker's results.
     */
    public static final String VMN_ATTACHMENT_BOND_TYPE_ERROR = "VMN_ATTACHMENT_BOND_TYPE_ERROR";


    public AttachmentBondTypeChecker() {
        super(VMN_ATTACHMENT_BOND_TYPE_ERROR);
    }


    @Override
    protected StructureCheckerResult check1(final Molecule m) {
        // A molecule without R-group structure yields no result rather than an error.
        if (!(m instanceof RgMolecule)) {
            return null;
        }

        final RgMolecule rgm = (RgMolecule) m;
        final Molecule root = rgm.getRoot();

        final List bonds = new ArrayList();
        final MoleculeGraph g = rgm.getGraphUnion();

        final StaticRgMoleculeUtil inderector = new StaticRgMoleculeUtil(rgm);
        for (int i = 0, n = g.getBondCount(); i < n; ++i) {
            final MolBond b = g.getBond(i);
            // Bonds owned by the root are skipped, so only bonds in child fragments are compared.
            if (b.getParent() == root) {
                continue;
            }

            final MolAtom a1 = b.getAtom1();
            final MolAtom a2 = b.getAtom2();

            if (a1.getAtno() != 138 && a2.getAtno() != 138) {
                continue;
            }

            final MolBond parent = findParentLigandBond(rgm, b, g, inderector);
            // A bond with no parent counterpart is ignored. On a mismatch both bonds are added,
            // which keeps the list in child/parent pairs.
            if (parent != null && parent.getType() != b.getType()) {
                bonds.add(b);
                bonds.add(parent);
            }
        }

        // One mismatched pair gives size 2, and 2 / 2 = 1 > 0, so any mismatch produces a result
        // that reports bonds only and no atoms.
        return bonds.size() / 2 > 0
                ? new VMNCheckerResult(this, null, bonds, m, getErrorCode())
                : null;
    }


    /**
     * Takes b's atom with atomic number 138 (atom1 if both qualify) and maps its graph index to
     * parent indexes, using only the first. Returns null when there is no parent index or when no
     * ligand of that parent atom has a ligand order equal to the atom's attachment point order.
     */
    private static MolBond findParentLigandBond(final RgMolecule parent,
                                                final MolBond b,
                                                final MoleculeGraph g,
                                                final StaticRgMoleculeUtil inderector) {
        final MolAtom a = b.getAtom1().getAtno() == 138
                ? b.getAtom1() : b.getAtom2();
        final IntVector idx = inderector.getParentIndexes(g.indexOf(a));
        if (idx.size() == 0) {
            return null;
        }

        final MolAtom p = g.getAtom(idx.get(0));
        final int aporder = a.getRgroupAttachmentPointOrder();

        // The bond returned is the one at the same position i as the ligand whose order matched.
        for (int i = 0, bn = p.getBondCount(); i < bn; ++i) {
            final MolAtom l = p.getLigand(i);
            if (p.getLigandOrder(l) == aporder) {
                return p.getBond(i);
            }
        }

        return  null;
    }

}
