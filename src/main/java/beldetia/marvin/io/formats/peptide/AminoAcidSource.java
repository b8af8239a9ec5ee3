package beldetia.marvin.io.formats.peptide;

import beldetia.struc.Molecule;

import java.util.Arrays;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The 20 standard amino acids as residues, in parallel tables: three-letter and
 * one-letter names, SMILES of the residue without the C-terminal OH (L form), and the
 * 1-based indexes of its N (first attachment) and carbonyl C (second attachment) in the SMILES.
 * Also caches the residue fragments built from them, by three-letter name.
 */
public class AminoAcidSource {

    private static final AminoAcidSource INSTANCE = new AminoAcidSource();

    private static final String[] THREE_LETTER_NAMES = {
        "Ala", "Arg", "Asn", "Asp", "Cys", "Gln", "Glu", "Gly", "His", "Ile",
        "Leu", "Lys", "Met", "Phe", "Pro", "Ser", "Thr", "Trp", "Tyr", "Val"
    };

    private static final String[] ONE_LETTER_NAMES = {
        "A", "R", "N", "D", "C", "Q", "E", "G", "H", "I",
        "L", "K", "M", "F", "P", "S", "T", "W", "Y", "V"
    };

    private static final String[] SMILES = {
        "N[C@@H](C)C=O",
        "N[C@@H](CCCNC(N)=N)C=O",
        "N[C@@H](CC(N)=O)C=O",
        "N[C@@H](CC(O)=O)C=O",
        "N[C@@H](CS)C=O",
        "N[C@@H](CCC(N)=O)C=O",
        "N[C@@H](CCC(O)=O)C=O",
        "NCC=O",
        "N[C@@H](Cc1cnc[nH]1)C=O",
        "N[C@@H]([C@@H](C)CC)C=O",
        "N[C@@H](CC(C)C)C=O",
        "N[C@@H](CCCCN)C=O",
        "N[C@@H](CCSC)C=O",
        "N[C@@H](Cc1ccccc1)C=O",
        "N1[C@@H](CCC1)C=O",
        "N[C@@H](CO)C=O",
        "N[C@@H]([C@@H](C)O)C=O",
        "N[C@@H](Cc1c[nH]c2ccccc12)C=O",
        "N[C@@H](Cc1ccc(O)cc1)C=O",
        "N[C@@H](C(C)C)C=O"
    };

    private static final int[] FIRST_ATTACH_POINTS = {
        1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1
    };

    private static final int[] SECOND_ATTACH_POINTS = {
        4, 10, 7, 7, 5, 8, 8, 3, 9, 7, 7, 8, 7, 10, 6, 5, 6, 13, 11, 6
    };

    private final Map<String, Molecule> fragments = new ConcurrentHashMap<>();

    private AminoAcidSource() {
    }

    public static AminoAcidSource getInstance() {
        return INSTANCE;
    }

    public String[] getImportNamesWithThreeLetters() {
        return THREE_LETTER_NAMES.clone();
    }

    public String[] getImportNamesWithOneLetter() {
        return ONE_LETTER_NAMES.clone();
    }

    public Vector getSMILESVector() {
        return new Vector(Arrays.asList(SMILES));
    }

    public int[] getImportFirtsAttachPoints() {
        return FIRST_ATTACH_POINTS.clone();
    }

    public int[] getImportSecondAttachPoints() {
        return SECOND_ATTACH_POINTS.clone();
    }

    /** @return the cached fragment of the residue, null when none is cached */
    public Molecule getCachedFragment(String name) {
        return fragments.get(name);
    }

    public void cacheFragment(String name, Molecule fragment) {
        fragments.put(name, fragment);
    }
}
