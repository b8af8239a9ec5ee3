package beldetia.marvin.util;

import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;
import beldetia.struc.sgroup.RepeatingUnitSgroup;
import beldetia.struc.sgroup.SgroupBracketGenerator;

/**
 * Decodes VMN atom attributes and stores them on atoms.
 * The DT attribute holds the deuterium count in its low 4 bits and the tritium
 * count in the next 4 bits: DT = deuteriums + 16 * tritiums.
 */
public class VMNAttributeUtil {

    /** Atom property holding the D and T counts of an alias atom, as D&lt;d&gt;T&lt;t&gt;. */
    public static final String DTCOUNT_KEY = "DTCOUNT";

    /** Atom property holding the CR (carbon ring) attribute. */
    public static final String CARBON_RING_KEY = "CR";

    /** Atom property holding the AMN homology text of an alias atom. */
    public static final String TEXT_NOTES_KEY = "TEXTNOTES";

    public static int getDeuteriumCount(int bits) {
        return getAttributeValue(bits, 0x0f);
    }

    public static int getTritiumCount(int bits) {
        return getAttributeValue(bits, 0xf0) >> 4;
    }

    /**
     * Stores the deuterium and tritium counts of an alias atom, which has no place
     * for isotope ligands, e.g. D3T2.
     */
    public static void setDeuteriumTritium(MolAtom atom, int deuteriumCount, int tritiumCount) {
        atom.putProperty(DTCOUNT_KEY, "D" + deuteriumCount + "T" + tritiumCount);
    }

    public static void setCarbonRing(MolAtom atom, int value) {
        atom.putProperty(CARBON_RING_KEY, value);
    }

    /**
     * Represents the multiplier as a repeating unit around the atom, with the
     * multiplier as its subscript.
     */
    public static void setMultiplier(MolAtom atom, int multiplier) {
        Molecule mol = (Molecule) atom.getParent();
        RepeatingUnitSgroup repUnit = new RepeatingUnitSgroup(mol, "ht", 2);

        mol.setSgroupParent(atom, repUnit, true);
        SgroupBracketGenerator.generateBracketCoords(repUnit, 1);
        repUnit.setSubscript(String.valueOf(multiplier));
    }

    public static void setTextNotes(MolAtom atom, String text) {
        atom.putProperty(TEXT_NOTES_KEY, text);
    }

    public static int getAttributeValue(int value, int mask) {
        return value & mask;
    }
}
