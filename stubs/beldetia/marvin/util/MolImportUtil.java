/*
 * Stand-in for the host toolkit's MolImportUtil: R-group attachment points (atom 138)
 * for import modules.
 */
package beldetia.marvin.util;

import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.sgroup.SuperatomSgroup;

public class MolImportUtil {

    /**
     * Adds an attachment point with the given order to the atom's molecule, bonded to the
     * atom with the given bond type and placed like a ligand.
     * @return the attachment point
     */
    public static MolAtom addCleanedRgroupAttachmentPoint(MolAtom atom, int order, int bondType) {
        MolAtom point = new MolAtom(138);
        point.setRgroupAttachmentPointOrder(order);
        Molecule mol = (Molecule) atom.getParent();
        mol.add(point);
        MolBond bond = new MolBond(atom, point);
        bond.setType(bondType);
        mol.add(bond);
        CleanUtil.setBestLigandPosition(atom, point);
        return point;
    }

    /** @return the atom's attachment points in the superatom less its crossing bonds */
    public static int getFreeRgroupAttachmentCount(MolAtom atom, SuperatomSgroup sgroup) {
        return sgroup.getFreeAttachmentCount(atom);
    }
}
