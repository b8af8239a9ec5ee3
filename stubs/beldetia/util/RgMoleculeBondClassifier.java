/*
 * Stand-in for the host toolkit's RgMoleculeBondClassifier: ring membership of the atoms
 * of a molecule's graph union; an atom is on a ring when one of its bonds is on a cycle
 * of its own graph (scaffold or R-group member).
 */
package beldetia.util;

import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.MoleculeGraph;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashSet;
import java.util.Set;

public class RgMoleculeBondClassifier {
    private Membership[] membership = new Membership[0];

    public enum Membership {
        TRUE, FALSE, UNKNOWN
    }

    public void classify(Molecule mol) {
        MoleculeGraph g = mol.getGraphUnion();
        membership = new Membership[g.getAtomCount()];
        for (int i = 0; i < membership.length; i++) {
            membership[i] = Membership.FALSE;
        }
        for (int i = 0; i < g.getBondCount(); i++) {
            MolBond b = g.getBond(i);
            if (onCycle(b)) {
                membership[g.indexOf(b.getAtom1())] = Membership.TRUE;
                membership[g.indexOf(b.getAtom2())] = Membership.TRUE;
            }
        }
    }

    /** A bond is on a cycle when its atoms stay connected without it. */
    private static boolean onCycle(MolBond bond) {
        Set<MolAtom> seen = new HashSet<>();
        Deque<MolAtom> todo = new ArrayDeque<>();
        todo.add(bond.getAtom1());
        while (!todo.isEmpty()) {
            MolAtom a = todo.poll();
            if (a == bond.getAtom2()) {
                return true;
            }
            if (seen.add(a)) {
                for (int i = 0; i < a.getBondCount(); i++) {
                    if (a.getBond(i) != bond) {
                        todo.add(a.getLigand(i));
                    }
                }
            }
        }
        return false;
    }

    /** @return the ring membership of the atom at the union index, UNKNOWN when not classified */
    public Membership getRingmembershipOfAtom(int unionIndex) {
        return unionIndex >= 0 && unionIndex < membership.length ? membership[unionIndex] : Membership.UNKNOWN;
    }
}
