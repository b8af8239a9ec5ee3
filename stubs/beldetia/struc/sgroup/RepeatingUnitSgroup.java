/*
 * Stand-in for the host toolkit's RepeatingUnitSgroup: atoms repeated as a unit, with
 * a connectivity ("ht", head to tail), a bracket type and a subscript (the count range).
 */
package beldetia.struc.sgroup;

import beldetia.struc.Molecule;
import beldetia.struc.Sgroup;

public class RepeatingUnitSgroup extends Sgroup {
    public static final int TYPE = 5;
    private final String connectivity;
    private final int bracketType;
    private String subscript;

    public RepeatingUnitSgroup(Molecule mol, String connectivity, int bracketType) {
        super(mol, TYPE);
        this.connectivity = connectivity;
        this.bracketType = bracketType;
    }

    public RepeatingUnitSgroup(Molecule mol, int bracketType) {
        this(mol, "ht", bracketType);
    }

    @Override
    protected Sgroup copy(Molecule mol) {
        RepeatingUnitSgroup s = new RepeatingUnitSgroup(mol, connectivity, bracketType);
        s.subscript = subscript;
        return s;
    }

    public String getSubscript() {
        return subscript;
    }

    public void setSubscript(String subscript) {
        this.subscript = subscript;
    }
}
