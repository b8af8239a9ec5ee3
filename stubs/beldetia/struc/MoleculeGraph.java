/*
 * Stand-in for the host toolkit's MoleculeGraph: a plain graph of atoms and bonds.
 * Molecule builds on it; RgMolecule.getGraphUnion() returns one as a snapshot.
 */
package beldetia.struc;

import java.util.ArrayList;
import java.util.List;

public class MoleculeGraph {
    protected final List<MolAtom> atoms = new ArrayList<>();
    protected final List<MolBond> bonds = new ArrayList<>();
    MoleculeGraph parent;

    /** The atoms as the graph shows them. */
    protected List<MolAtom> atomView() {
        return atoms;
    }

    /** The bonds as the graph shows them. */
    protected List<MolBond> bondView() {
        return bonds;
    }

    public int getAtomCount() {
        return atomView().size();
    }

    public MolAtom getAtom(int i) {
        return atomView().get(i);
    }

    public int getBondCount() {
        return bondView().size();
    }

    public MolBond getBond(int i) {
        return bondView().get(i);
    }

    /** @return the index of the atom, -1 when it is not in the graph */
    public int indexOf(MolAtom atom) {
        return atomView().indexOf(atom);
    }

    public MoleculeGraph getParent() {
        return parent;
    }

    public enum ValenceCheckState {
        OFF, FULL
    }
}
