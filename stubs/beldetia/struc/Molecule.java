/*
 * Stand-in for the host toolkit's Molecule: atoms, bonds and S-groups, with superatom
 * contraction, components, fusing, cloning, 2D cleaning (handed on to CDK's
 * StructureDiagramGenerator), chirality labels (8 = S, 16 = R) and a plain valence check.
 *
 * The molecule keeps all of its atoms and bonds; while a superatom is contracted the
 * molecule shows its SgroupAtom in place of its atoms (at the index of its first atom)
 * and hides its inner bonds.
 */
package beldetia.struc;

import beldetia.struc.sgroup.SgroupAtom;
import beldetia.struc.sgroup.SuperatomSgroup;
import org.openscience.cdk.exception.CDKException;
import org.openscience.cdk.interfaces.IAtom;
import org.openscience.cdk.interfaces.IAtomContainer;
import org.openscience.cdk.interfaces.IBond;
import org.openscience.cdk.interfaces.IPseudoAtom;
import org.openscience.cdk.layout.StructureDiagramGenerator;
import org.openscience.cdk.silent.SilentChemObjectBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Molecule extends MoleculeGraph {
    private static final Map<Integer, Integer> VALENCES = Map.of(
            1, 1, 5, 3, 6, 4, 7, 3, 8, 2, 9, 1, 15, 5, 16, 6, 17, 1, 35, 1);
    final List<Sgroup> sgroups = new ArrayList<>();
    private String name;
    private String inputFormat;
    private int dim;
    private boolean guiContracted;
    private ValenceCheckState valenceCheckState = ValenceCheckState.FULL;

    /** @return the atom as the molecule shows it: the SgroupAtom of its contracted superatom, else itself */
    MolAtom shown(MolAtom a) {
        for (Sgroup s : sgroups) {
            if (s instanceof SuperatomSgroup && ((SuperatomSgroup) s).isContracted() && s.atoms.contains(a)) {
                return ((SuperatomSgroup) s).getSgroupAtom();
            }
        }
        return a;
    }

    @Override
    protected List<MolAtom> atomView() {
        List<MolAtom> view = new ArrayList<>();
        for (MolAtom a : atoms) {
            MolAtom s = shown(a);
            if (!view.contains(s)) {
                view.add(s);
            }
        }
        return view;
    }

    @Override
    protected List<MolBond> bondView() {
        List<MolBond> view = new ArrayList<>();
        for (MolBond b : bonds) {
            if (b.getAtom1() != b.getAtom2()) {
                view.add(b);
            }
        }
        return view;
    }

    public void add(MolAtom atom) {
        atoms.add(atom);
        atom.parent = this;
    }

    /** Adds the bond and joins it to its atoms; a bond to a SgroupAtom joins its free attach atom. */
    public void add(MolBond bond) {
        if (bond.atom1 instanceof SgroupAtom) {
            bond.atom1 = ((SgroupAtom) bond.atom1).getSgroup().findFreeAttachAtom();
        }
        if (bond.atom2 instanceof SgroupAtom) {
            bond.atom2 = ((SgroupAtom) bond.atom2).getSgroup().findFreeAttachAtom();
        }
        bonds.add(bond);
        bond.parent = this;
        bond.atom1.bonds.add(bond);
        bond.atom2.bonds.add(bond);
    }

    /** Removes the atom with its bonds. */
    public void removeAtom(MolAtom atom) {
        for (MolBond b : new ArrayList<>(atom.bonds)) {
            bonds.remove(b);
            b.atom1.bonds.remove(b);
            b.atom2.bonds.remove(b);
        }
        atoms.remove(atom);
        for (Sgroup s : sgroups) {
            s.atoms.remove(atom);
        }
        atom.parent = null;
    }

    public void clear() {
        atoms.clear();
        bonds.clear();
        sgroups.clear();
    }

    public void clearForImport(String format) {
        clear();
        name = null;
        inputFormat = format;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setInputFormat(String format) {
        inputFormat = format;
    }

    public void setDim(int dim) {
        this.dim = dim;
    }

    /** Computes 2D coordinates for the shown atoms with CDK's structure diagram generator. */
    public void clean(int dim, String opts) {
        List<MolAtom> view = atomView();
        IAtomContainer container = SilentChemObjectBuilder.getInstance().newAtomContainer();
        for (MolAtom a : view) {
            String symbol = PeriodicSystem.getSymbol(a.getAtno());
            IAtom atom = symbol != null
                    ? container.getBuilder().newInstance(IAtom.class, symbol)
                    : container.getBuilder().newInstance(IPseudoAtom.class, "R");
            atom.setImplicitHydrogenCount(0);
            container.addAtom(atom);
        }
        for (MolBond b : bondView()) {
            int type = b.getType();
            container.addBond(view.indexOf(b.getAtom1()), view.indexOf(b.getAtom2()),
                    type == 2 ? IBond.Order.DOUBLE : type == 3 ? IBond.Order.TRIPLE : IBond.Order.SINGLE);
        }
        try {
            new StructureDiagramGenerator().generateCoordinates(container);
        } catch (CDKException e) {
            throw new IllegalStateException("2D cleaning failed: " + e.getMessage(), e);
        }
        for (int i = 0; i < view.size(); i++) {
            view.get(i).setX(container.getAtom(i).getPoint2d().x);
            view.get(i).setY(container.getAtom(i).getPoint2d().y);
        }
        this.dim = dim;
    }

    public void setValenceCheckState(ValenceCheckState state) {
        valenceCheckState = state;
    }

    /** Flags the atoms whose bonds exceed the element's usual valence, while the check is on. */
    public void valenceCheck() {
        for (MolAtom a : atomView()) {
            Integer valence = VALENCES.get(a.getAtno());
            int used = 0;
            for (int i = 0; i < a.getBondCount(); i++) {
                int type = a.getBond(i).getType();
                used += type == 4 ? 1 : type;
            }
            a.valenceError = valenceCheckState == ValenceCheckState.FULL
                    && valence != null && used > valence + Math.abs(a.getCharge());
        }
    }

    /** @return 8 (S), 16 (R) or 0 */
    public int getChirality(int i) {
        return getAtom(i).chirality;
    }

    public void setChirality(int i, int chirality) {
        getAtom(i).chirality = chirality;
    }

    /** A plain molecule is its own graph union. */
    public MoleculeGraph getGraphUnion() {
        return this;
    }

    /** @return the component number of each shown atom, in atom order */
    public int[] findComponentIds() {
        List<MolAtom> view = atomView();
        int[] ids = new int[view.size()];
        Arrays.fill(ids, -1);
        int count = 0;
        for (int i = 0; i < ids.length; i++) {
            if (ids[i] < 0) {
                mark(view, ids, i, count++);
            }
        }
        return ids;
    }

    private static void mark(List<MolAtom> view, int[] ids, int start, int id) {
        List<Integer> stack = new ArrayList<>(List.of(start));
        ids[start] = id;
        while (!stack.isEmpty()) {
            MolAtom a = view.get(stack.remove(stack.size() - 1));
            for (int j = 0; j < a.getBondCount(); j++) {
                int k = view.indexOf(a.getBond(j).getOtherAtom(a));
                if (k >= 0 && ids[k] < 0) {
                    ids[k] = id;
                    stack.add(k);
                }
            }
        }
    }

    public int[] getFragIds(int type) {
        return findComponentIds();
    }

    /** Moves each connected component, with its bonds and S-groups, into a new molecule. */
    public Molecule[] convertToFrags() {
        List<MolAtom> view = atomView();
        int[] ids = findComponentIds();
        Molecule[] frags = new Molecule[Arrays.stream(ids).max().orElse(-1) + 1];
        for (int i = 0; i < frags.length; i++) {
            frags[i] = new Molecule();
            frags[i].guiContracted = guiContracted;
        }
        for (MolAtom a : atoms) {
            frags[ids[view.indexOf(shown(a))]].add(a);
        }
        for (MolBond b : bonds) {
            b.parent = b.atom1.parent;
            ((Molecule) b.parent).bonds.add(b);
        }
        for (Sgroup s : sgroups) {
            if (!s.atoms.isEmpty()) {
                Molecule frag = (Molecule) s.atoms.get(0).getParent();
                frag.sgroups.add(s);
                s.setParentMolecule(frag);
            }
        }
        clear();
        return frags;
    }

    /** Adds the atoms, bonds and S-groups of m to this molecule; m keeps its own lists. */
    public void fuse(Molecule m) {
        for (MolAtom a : m.atoms) {
            add(a);
        }
        for (MolBond b : m.bonds) {
            bonds.add(b);
            b.parent = this;
        }
        for (Sgroup s : m.sgroups) {
            sgroups.add(s);
            s.setParentMolecule(this);
        }
    }

    /** A deep copy with S-groups, attach points and chirality. */
    public Molecule cloneMolecule() {
        Molecule m = new Molecule();
        Map<MolAtom, MolAtom> map = new HashMap<>();
        for (MolAtom a : atoms) {
            MolAtom c = a.copy();
            map.put(a, c);
            m.add(c);
        }
        for (MolBond b : bonds) {
            MolBond c = new MolBond(map.get(b.atom1), map.get(b.atom2));
            c.setType(b.getType());
            c.setFlags(b.getFlags(), ~0);
            m.add(c);
        }
        for (Sgroup s : sgroups) {
            Sgroup c = s.cloneInto(m, map);
            m.sgroups.add(c);
            if (s instanceof SuperatomSgroup) {
                map.put(((SuperatomSgroup) s).getSgroupAtom(), ((SuperatomSgroup) c).getSgroupAtom());
            }
        }
        m.name = name;
        m.inputFormat = inputFormat;
        m.dim = dim;
        m.guiContracted = guiContracted;
        return m;
    }

    /** The atom joins the S-group, and the S-group joins the molecule. */
    public void setSgroupParent(MolAtom atom, Sgroup sgroup, boolean b) {
        if (!sgroup.atoms.contains(atom)) {
            sgroup.atoms.add(atom);
        }
        if (!sgroups.contains(sgroup)) {
            sgroups.add(sgroup);
        }
    }

    public int getSgroupCount() {
        return sgroups.size();
    }

    public Sgroup getSgroup(int i) {
        return sgroups.get(i);
    }

    public void contractSgroups() {
        setGUIContracted(true);
    }

    public void expandSgroups() {
        setGUIContracted(false);
    }

    /** Contracts (true) or expands (false) all superatoms. */
    public void setGUIContracted(boolean contracted) {
        guiContracted = contracted;
        for (Sgroup s : sgroups) {
            if (s instanceof SuperatomSgroup) {
                ((SuperatomSgroup) s).setContracted(contracted);
            }
        }
    }

    public boolean isGUIContracted() {
        return guiContracted;
    }
}
