/*
 * Stand-in for the host toolkit's SgroupAtom: the single atom that shows a contracted
 * superatom. Its bonds are the superatom's crossing bonds; it sits at the superatom's
 * first attach atom, and moving it moves the superatom's atoms.
 */
package beldetia.struc.sgroup;

import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.MoleculeGraph;

import java.util.List;

public class SgroupAtom extends MolAtom {
    private final SuperatomSgroup sgroup;

    SgroupAtom(SuperatomSgroup sgroup) {
        super(0);
        this.sgroup = sgroup;
    }

    public SuperatomSgroup getSgroup() {
        return sgroup;
    }

    @Override
    protected List<MolBond> bondView() {
        return sgroup.findCrossingBonds();
    }

    @Override
    public MoleculeGraph getParent() {
        return sgroup.getParentMolecule();
    }

    private MolAtom anchor() {
        List<MolAtom> attach = sgroup.getLegalAttachAtoms();
        return !attach.isEmpty() ? attach.get(0) : sgroup.getAtomCount() > 0 ? sgroup.getAtom(0) : null;
    }

    @Override
    public double getX() {
        return anchor() != null ? anchor().getX() : super.getX();
    }

    @Override
    public double getY() {
        return anchor() != null ? anchor().getY() : super.getY();
    }

    @Override
    public void setX(double x) {
        translate(x - getX(), 0);
        super.setX(x);
    }

    @Override
    public void setY(double y) {
        translate(0, y - getY());
        super.setY(y);
    }

    private void translate(double dx, double dy) {
        for (int i = 0; i < sgroup.getAtomCount(); i++) {
            MolAtom a = sgroup.getAtom(i);
            a.setX(a.getX() + dx);
            a.setY(a.getY() + dy);
        }
    }

    @Override
    public String toString() {
        return sgroup.getName();
    }
}
