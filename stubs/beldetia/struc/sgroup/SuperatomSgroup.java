/*
 * Stand-in for the host toolkit's SuperatomSgroup: a named abbreviation (a shortcut or an
 * amino acid residue) over its atoms, with attach atoms (MolAtom.getAttach) and an
 * SgroupAtom that shows it while contracted.
 */
package beldetia.struc.sgroup;

import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.Sgroup;

import java.util.ArrayList;
import java.util.List;

public class SuperatomSgroup extends Sgroup {
    public static final int TYPE = 3;
    private final String name;
    private final SgroupAtom sgroupAtom = new SgroupAtom(this);
    private boolean contracted;

    public SuperatomSgroup(Molecule mol, String name) {
        super(mol, TYPE);
        this.name = name;
    }

    @Override
    protected Sgroup copy(Molecule mol) {
        SuperatomSgroup s = new SuperatomSgroup(mol, name);
        s.contracted = contracted;
        return s;
    }

    public String getName() {
        return name;
    }

    public SgroupAtom getSgroupAtom() {
        return sgroupAtom;
    }

    public boolean isContracted() {
        return contracted;
    }

    public void setContracted(boolean contracted) {
        this.contracted = contracted;
    }

    /** @return the atoms having an attachment point, first attachment first */
    public List<MolAtom> getLegalAttachAtoms() {
        List<MolAtom> list = new ArrayList<>();
        for (int order = 1; order <= 2; order++) {
            for (int i = 0; i < getAtomCount(); i++) {
                MolAtom a = getAtom(i);
                if ((a.getAttach() == order || a.getAttach() == 3) && !list.contains(a)) {
                    list.add(a);
                }
            }
        }
        return list;
    }

    /** @return the bonds between an atom of the superatom and an atom outside it */
    public List<MolBond> findCrossingBonds() {
        List<MolBond> list = new ArrayList<>();
        for (int i = 0; i < getAtomCount(); i++) {
            MolAtom a = getAtom(i);
            for (int j = 0; j < a.getBondCount(); j++) {
                if (isOutside(a.getLigand(j))) {
                    list.add(a.getBond(j));
                }
            }
        }
        return list;
    }

    /** A ligand of an inner atom, as shown: outside unless it is an inner atom or the SgroupAtom. */
    private boolean isOutside(MolAtom ligand) {
        return ligand != sgroupAtom && !hasAtom(ligand);
    }

    /** @return the atom's attachment points less its crossing bonds */
    public int getFreeAttachmentCount(MolAtom a) {
        int free = a.getAttach() == 3 ? 2 : a.getAttach() > 0 ? 1 : 0;
        for (int j = 0; j < a.getBondCount(); j++) {
            if (isOutside(a.getLigand(j))) {
                free--;
            }
        }
        return free;
    }

    /** @return the atom that a bond made to the SgroupAtom joins: the first legal attach atom with a free slot */
    public MolAtom findFreeAttachAtom() {
        List<MolAtom> attach = getLegalAttachAtoms();
        for (MolAtom a : attach) {
            if (getFreeAttachmentCount(a) > 0) {
                return a;
            }
        }
        return !attach.isEmpty() ? attach.get(0) : getAtom(0);
    }
}
