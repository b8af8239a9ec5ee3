/*
 * Stand-in for the host toolkit's RgMolecule: a Markush molecule whose scaffold is the
 * RgMolecule itself, with R-groups (by id) holding member molecules.
 */
package beldetia.struc;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class RgMolecule extends Molecule {
    private final Map<Integer, List<Molecule>> rgroups = new TreeMap<>();

    public Molecule getRoot() {
        return this;
    }

    public void addRgroup(int id, Molecule member) {
        rgroups.computeIfAbsent(id, k -> new ArrayList<>()).add(member);
        member.parent = this;
    }

    public int getRgroupCount() {
        return rgroups.size();
    }

    /** @return the id of the i-th R-group */
    public int getRgroupId(int i) {
        return new ArrayList<>(rgroups.keySet()).get(i);
    }

    public int getRgroupMemberCount(int i) {
        return members(i).size();
    }

    public Molecule getRgroupMember(int i, int j) {
        return members(i).get(j);
    }

    private List<Molecule> members(int i) {
        return new ArrayList<>(rgroups.values()).get(i);
    }

    /** @return the id of the R-group whose member holds the atom, -1 in the scaffold */
    public int rgroupIdOf(MolAtom atom) {
        for (Map.Entry<Integer, List<Molecule>> e : rgroups.entrySet()) {
            if (e.getValue().contains(atom.getParent())) {
                return e.getKey();
            }
        }
        return -1;
    }

    /** A snapshot: scaffold atoms and bonds, then those of each R-group's members in order. */
    @Override
    public MoleculeGraph getGraphUnion() {
        MoleculeGraph union = new MoleculeGraph();
        union.atoms.addAll(atomView());
        union.bonds.addAll(bondView());
        for (List<Molecule> members : rgroups.values()) {
            for (Molecule m : members) {
                union.atoms.addAll(m.atomView());
                union.bonds.addAll(m.bondView());
            }
        }
        return union;
    }

    @Override
    public void setGUIContracted(boolean contracted) {
        super.setGUIContracted(contracted);
        for (List<Molecule> members : rgroups.values()) {
            for (Molecule m : members) {
                m.setGUIContracted(contracted);
            }
        }
    }

    /** Removes the atom from the scaffold or from the member that holds it. */
    @Override
    public void removeAtom(MolAtom atom) {
        if (atom.getParent() instanceof Molecule && atom.getParent() != this) {
            ((Molecule) atom.getParent()).removeAtom(atom);
        } else {
            super.removeAtom(atom);
        }
    }

    @Override
    public void clear() {
        super.clear();
        rgroups.clear();
    }
}
