/*
 * Stand-in for the host toolkit's MulticenterSgroup (type 14): a set of atoms that a bond
 * to its central atom reaches as a whole (position variation).
 */
package beldetia.struc.sgroup;

import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;
import beldetia.struc.Sgroup;

public class MulticenterSgroup extends Sgroup {
    private MolAtom centralAtom;

    public MulticenterSgroup(Molecule mol) {
        super(mol, 14);
    }

    @Override
    protected Sgroup copy(Molecule mol) {
        return new MulticenterSgroup(mol);
    }

    /** Adds a new atom at the centre of the S-group's atoms to the molecule. */
    public void addCentralAtom() {
        centralAtom = new MolAtom(0);
        double x = 0;
        double y = 0;
        for (int i = 0; i < getAtomCount(); i++) {
            x += getAtom(i).getX() / getAtomCount();
            y += getAtom(i).getY() / getAtomCount();
        }
        centralAtom.setX(x);
        centralAtom.setY(y);
        getParentMolecule().add(centralAtom);
    }

    public MolAtom getCentralAtom() {
        return centralAtom;
    }
}
