/*
 * Stand-in for the host toolkit's MolBond: a bond between two atoms with a type
 * (1, 2, 3, 4 = aromatic) and stereo flags (16, 32, 48 under mask 48).
 * While a superatom is contracted, a bond that crosses it ends at its SgroupAtom.
 */
package beldetia.struc;

public class MolBond {
    MolAtom atom1;
    MolAtom atom2;
    private int type = 1;
    private int flags;
    MoleculeGraph parent;

    public MolBond(MolAtom a1, MolAtom a2) {
        atom1 = a1;
        atom2 = a2;
    }

    public MolAtom getAtom1() {
        return shown(atom1);
    }

    public MolAtom getAtom2() {
        return shown(atom2);
    }

    private MolAtom shown(MolAtom a) {
        return parent instanceof Molecule ? ((Molecule) parent).shown(a) : a;
    }

    /**
     * @param a one atom of the bond, or the SgroupAtom that shows it
     * @return the other atom, as shown
     */
    public MolAtom getOtherAtom(MolAtom a) {
        return a == atom1 || a == getAtom1() ? getAtom2() : getAtom1();
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getFlags() {
        return flags;
    }

    public void setFlags(int flags, int mask) {
        this.flags = (this.flags & ~mask) | (flags & mask);
    }

    public MoleculeGraph getParent() {
        return parent;
    }

    @Override
    public String toString() {
        return getAtom1() + "-" + getAtom2();
    }
}
