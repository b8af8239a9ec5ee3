/*
 * Stand-in for the host toolkit's MolAtom: an atom with its atomic number (1..118 elements;
 * 131 unknown R-group attachment, 134 R-atom, 136 pseudo/alias atom, 138 attachment point),
 * charge, coordinates, labels, properties, query properties and bonds.
 */
package beldetia.struc;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MolAtom {
    private int atno;
    private int charge;
    private int implicitHcount;
    private double x;
    private double y;
    private int massno;
    private String aliasstr;
    private int rgroup;
    private int attach;
    private String extraLabel;
    private String specIsotopeSymbol;
    private int attachmentPointOrder;
    private final Map<String, Object> properties = new LinkedHashMap<>();
    private final Map<String, Object> qprops = new LinkedHashMap<>();
    private final Map<MolAtom, Integer> ligandOrders = new HashMap<>();
    final List<MolBond> bonds = new ArrayList<>();
    MoleculeGraph parent;
    int chirality;
    boolean valenceError;

    public MolAtom(int atno) {
        this.atno = atno;
    }

    /** A copy of the atom's own data, without bonds and parent. */
    MolAtom copy() {
        MolAtom a = new MolAtom(atno);
        a.charge = charge;
        a.implicitHcount = implicitHcount;
        a.x = x;
        a.y = y;
        a.massno = massno;
        a.aliasstr = aliasstr;
        a.rgroup = rgroup;
        a.attach = attach;
        a.extraLabel = extraLabel;
        a.specIsotopeSymbol = specIsotopeSymbol;
        a.attachmentPointOrder = attachmentPointOrder;
        a.properties.putAll(properties);
        a.qprops.putAll(qprops);
        a.chirality = chirality;
        return a;
    }

    public int getAtno() {
        return atno;
    }

    public void setAtno(int atno) {
        this.atno = atno;
    }

    public int getCharge() {
        return charge;
    }

    public void setCharge(int charge) {
        this.charge = charge;
    }

    public int getImplicitHcount() {
        return implicitHcount;
    }

    public void setImplicitHcount(int count) {
        implicitHcount = count;
    }

    public double getX() {
        return x;
    }

    public void setX(double x) {
        this.x = x;
    }

    public double getY() {
        return y;
    }

    public void setY(double y) {
        this.y = y;
    }

    public int getMassno() {
        return massno;
    }

    public void setMassno(int massno) {
        this.massno = massno;
    }

    public String getAliasstr() {
        return aliasstr;
    }

    public void setAliasstr(String alias) {
        aliasstr = alias;
    }

    public int getRgroup() {
        return rgroup;
    }

    public void setRgroup(int rgroup) {
        this.rgroup = rgroup;
    }

    /** @return 1 or 2 for the first or second attachment of a superatom's atom, 3 for both */
    public int getAttach() {
        return attach;
    }

    public void setAttach(int attach) {
        this.attach = attach;
    }

    public String getExtraLabel() {
        return extraLabel;
    }

    public void setExtraLabel(String label) {
        extraLabel = label;
    }

    public boolean isPseudo() {
        return atno == 136;
    }

    /** Marks a hydrogen as deuterium ("D") or tritium ("T"). */
    public void setForSpecIsotopeSymbol(String symbol) {
        specIsotopeSymbol = symbol;
    }

    public boolean isSpecIsotopeSymbolUsed() {
        return specIsotopeSymbol != null;
    }

    /** The attachment order of an attachment point (atom 138). */
    public int getRgroupAttachmentPointOrder() {
        return attachmentPointOrder;
    }

    public void setRgroupAttachmentPointOrder(int order) {
        attachmentPointOrder = order;
    }

    public boolean hasValenceError() {
        return valenceError;
    }

    public void putProperty(String key, Object value) {
        properties.put(key, value);
    }

    public Object getProperty(String key) {
        return properties.get(key);
    }

    public void removeProperty(String key) {
        properties.remove(key);
    }

    public Set<String> getPropertyKeys() {
        return properties.keySet();
    }

    /** Sets a query property; a null value removes it. */
    public void setQProp(String key, Object value) {
        if (value == null) {
            qprops.remove(key);
        } else {
            qprops.put(key, value);
        }
    }

    public Object getQProp(String key) {
        return qprops.get(key);
    }

    /** @return the integer query property, -1 when absent */
    public int getQPropAsInt(String key) {
        Object value = qprops.get(key);
        return value instanceof Integer ? (Integer) value : -1;
    }

    public List<String> getQPropNames() {
        return new ArrayList<>(qprops.keySet());
    }

    public void clearQProps() {
        qprops.clear();
    }

    /** The bonds as the atom's molecule shows them. */
    protected List<MolBond> bondView() {
        return bonds;
    }

    public int getBondCount() {
        return bondView().size();
    }

    public MolBond getBond(int i) {
        return bondView().get(i);
    }

    public MolAtom getLigand(int i) {
        return getBond(i).getOtherAtom(this);
    }

    /** @return the bond to the given atom, null when they are not bonded */
    public MolBond getBondTo(MolAtom atom) {
        for (MolBond b : bondView()) {
            if (b.getOtherAtom(this) == atom) {
                return b;
            }
        }
        return null;
    }

    /**
     * The order of a ligand of an R-atom: the order set for it,
     * else its place among the atom's bonds, from 1; 0 when not bonded.
     */
    public int getLigandOrder(MolAtom ligand) {
        Integer order = ligandOrders.get(ligand);
        if (order != null) {
            return order;
        }
        for (int i = 0; i < getBondCount(); i++) {
            if (getLigand(i) == ligand) {
                return i + 1;
            }
        }
        return 0;
    }

    /**
     * Gives the ligand the order; the ligand that held that order takes the old one.
     * @return false when the ligand is not bonded or the order is past the bond count
     */
    public boolean setLigandOrder(int order, MolAtom ligand) {
        if (getBondTo(ligand) == null || order < 1 || order > getBondCount()) {
            return false;
        }
        int old = getLigandOrder(ligand);
        for (int i = 0; i < getBondCount(); i++) {
            MolAtom other = getLigand(i);
            if (other != ligand && getLigandOrder(other) == order) {
                ligandOrders.put(other, old);
            }
        }
        ligandOrders.put(ligand, order);
        return true;
    }

    public MoleculeGraph getParent() {
        return parent;
    }

    /** The atom's label: element symbol, D or T, R-group, alias or attachment point. */
    @Override
    public String toString() {
        if (specIsotopeSymbol != null) {
            return specIsotopeSymbol;
        }
        switch (atno) {
            case 0:
                return "MC";
            case 134:
                return "R" + rgroup;
            case 136:
                return aliasstr;
            case 138:
                return "*" + attachmentPointOrder;
            default:
                String symbol = PeriodicSystem.getSymbol(atno);
                return symbol != null ? symbol : "#" + atno;
        }
    }
}
