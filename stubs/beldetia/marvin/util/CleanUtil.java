/*
 * Stand-in for the host toolkit's CleanUtil: places ligands and moves the fragments and
 * R-group members of a molecule apart so that no two overlap.
 */
package beldetia.marvin.util;

import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;
import beldetia.struc.RgMolecule;
import beldetia.struc.Sgroup;
import beldetia.struc.sgroup.MulticenterSgroup;
import beldetia.struc.sgroup.SgroupAtom;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CleanUtil {
    private static final double BOND_LENGTH = 1.54;

    /**
     * Keeps the first fragment of the scaffold in place and moves each other fragment
     * (of the scaffold, then of each R-group member) that overlaps one placed before it
     * to the right of all of them. The atoms of a multicenter S-group go with its central atom.
     */
    public static void arrangeComponents(Molecule mol) {
        List<List<MolAtom>> blocks = fragments(mol);
        if (mol instanceof RgMolecule) {
            RgMolecule rgmol = (RgMolecule) mol;
            for (int i = 0; i < rgmol.getRgroupCount(); i++) {
                for (int j = 0; j < rgmol.getRgroupMemberCount(i); j++) {
                    blocks.addAll(fragments(rgmol.getRgroupMember(i, j)));
                }
            }
        }
        List<double[]> placed = new ArrayList<>();
        double right = -Double.MAX_VALUE;
        for (List<MolAtom> block : blocks) {
            double[] box = bounds(block);
            boolean overlaps = false;
            for (double[] p : placed) {
                overlaps |= box[0] <= p[2] && p[0] <= box[2] && box[1] <= p[3] && p[1] <= box[3];
            }
            if (overlaps) {
                double dx = right + 2 * BOND_LENGTH - box[0];
                for (MolAtom a : block) {
                    a.setX(a.getX() + dx);
                }
                box = bounds(block);
            }
            placed.add(box);
            right = Math.max(right, box[2]);
        }
    }

    private static List<List<MolAtom>> fragments(Molecule mol) {
        int[] ids = mol.findComponentIds();
        for (int i = 0; i < mol.getSgroupCount(); i++) {
            Sgroup s = mol.getSgroup(i);
            if (s instanceof MulticenterSgroup && ((MulticenterSgroup) s).getCentralAtom() != null) {
                int id = ids[mol.indexOf(((MulticenterSgroup) s).getCentralAtom())];
                for (int j = 0; j < s.getAtomCount(); j++) {
                    int k = mol.indexOf(s.getAtom(j));
                    int old = k >= 0 ? ids[k] : id;
                    for (int m = 0; m < ids.length; m++) {
                        ids[m] = ids[m] == old ? id : ids[m];
                    }
                }
            }
        }
        List<List<MolAtom>> blocks = new ArrayList<>();
        for (int id = 0; id < ids.length; id++) {
            List<MolAtom> block = new ArrayList<>();
            for (int i = 0; i < ids.length; i++) {
                if (ids[i] == id) {
                    block.add(mol.getAtom(i));
                }
            }
            if (!block.isEmpty()) {
                blocks.add(block);
            }
        }
        return blocks;
    }

    /** @return minX, minY, maxX, maxY of the atoms, a superatom's atoms included */
    private static double[] bounds(List<MolAtom> block) {
        double[] box = {Double.MAX_VALUE, Double.MAX_VALUE, -Double.MAX_VALUE, -Double.MAX_VALUE};
        for (MolAtom a : block) {
            List<MolAtom> atoms = new ArrayList<>(List.of(a));
            if (a instanceof SgroupAtom) {
                for (int i = 0; i < ((SgroupAtom) a).getSgroup().getAtomCount(); i++) {
                    atoms.add(((SgroupAtom) a).getSgroup().getAtom(i));
                }
            }
            for (MolAtom b : atoms) {
                box[0] = Math.min(box[0], b.getX());
                box[1] = Math.min(box[1], b.getY());
                box[2] = Math.max(box[2], b.getX());
                box[3] = Math.max(box[3], b.getY());
            }
        }
        return box;
    }

    /** Puts the ligand one bond length from the atom, in the widest gap between the atom's other neighbours. */
    public static void setBestLigandPosition(MolAtom atom, MolAtom ligand) {
        List<Double> angles = new ArrayList<>();
        for (int i = 0; i < atom.getBondCount(); i++) {
            MolAtom other = atom.getLigand(i);
            if (other != ligand) {
                angles.add(Math.atan2(other.getY() - atom.getY(), other.getX() - atom.getX()));
            }
        }
        Collections.sort(angles);
        double angle = 0;
        double widest = 0;
        for (int i = 0; i < angles.size(); i++) {
            double next = i + 1 < angles.size() ? angles.get(i + 1) : angles.get(0) + 2 * Math.PI;
            if (next - angles.get(i) > widest) {
                widest = next - angles.get(i);
                angle = (angles.get(i) + next) / 2;
            }
        }
        ligand.setX(atom.getX() + BOND_LENGTH * Math.cos(angle));
        ligand.setY(atom.getY() + BOND_LENGTH * Math.sin(angle));
    }
}
