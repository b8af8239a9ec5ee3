/*
 * Stand-in for the host toolkit's Sgroup: a group of atoms of a molecule with a type
 * (superatom, repeating unit, 14 = multicenter), a parent S-group and child S-groups.
 * An expanded superatom's SgroupAtom stands in its atom list for the superatom's atoms.
 */
package beldetia.struc;

import beldetia.struc.sgroup.SgroupAtom;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class Sgroup {
    private final int type;
    private Molecule parentMol;
    final List<MolAtom> atoms = new ArrayList<>();
    private Sgroup parentSgroup;
    private final List<Sgroup> children = new ArrayList<>();
    private double[][] bracketCoords;

    protected Sgroup(Molecule mol, int type) {
        parentMol = mol;
        this.type = type;
    }

    /** A new S-group of the same kind and data in the given molecule, without atoms. */
    protected abstract Sgroup copy(Molecule mol);

    Sgroup cloneInto(Molecule mol, Map<MolAtom, MolAtom> atomMap) {
        Sgroup s = copy(mol);
        for (MolAtom a : atoms) {
            s.atoms.add(atomMap.getOrDefault(a, a));
        }
        return s;
    }

    public int getType() {
        return type;
    }

    public Molecule getParentMolecule() {
        return parentMol;
    }

    void setParentMolecule(Molecule mol) {
        parentMol = mol;
    }

    private List<MolAtom> atomList() {
        List<MolAtom> list = new ArrayList<>();
        for (MolAtom a : atoms) {
            if (a instanceof SgroupAtom && !((SgroupAtom) a).getSgroup().isContracted()) {
                list.addAll(((Sgroup) ((SgroupAtom) a).getSgroup()).atoms);
            } else {
                list.add(a);
            }
        }
        return list;
    }

    public int getAtomCount() {
        return atomList().size();
    }

    public MolAtom getAtom(int i) {
        return atomList().get(i);
    }

    public boolean hasAtom(MolAtom a) {
        return atomList().contains(a);
    }

    public Sgroup getParentSgroup() {
        return parentSgroup;
    }

    public void addChildSgroup(Sgroup s) {
        children.add(s);
        s.parentSgroup = this;
    }

    public void removeChildSgroup(Sgroup s) {
        children.remove(s);
        s.parentSgroup = null;
    }

    /** Brackets as two vertical lines: {x1, y1, x2, y2} each. */
    public void setBracketCoords(double[][] coords) {
        bracketCoords = coords;
    }
}
