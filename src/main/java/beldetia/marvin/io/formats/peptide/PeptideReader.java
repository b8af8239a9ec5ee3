/*
 * Turns a peptide sequence written in one-letter or three-letter codes into a Molecule. convert
 * checks the text with PeptideRecognizer. reorderPeptide then rewrites it into N-to-C order framed
 * by "H-" and "-OH" with '-' between residues. parseResidues splits and validates the names, and
 * buildChain fuses one fragment per residue into the target molecule and bonds them head to tail.
 * Residue data come from the AminoAcidSource singleton, whose name, SMILES and attach point arrays
 * are read with one shared residue index, and loadFragment keeps parsed fragments in that
 * singleton's cache.
 */
package beldetia.marvin.io.formats.peptide;

import beldetia.formats.MolFormatException;
import beldetia.formats.MolImporter;
import beldetia.formats.MolInputStream;
import beldetia.formats.recognizer.PeptideRecognizer;
import beldetia.marvin.io.MolImportModule;
import beldetia.marvin.io.formats.smiles.SmilesImport;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.sgroup.SgroupAtom;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Holds no fields, so one instance can convert any number of strings.
 */
public class PeptideReader {

    /**
     * Converts a three letter notation peptide to SgroupAtoms
     * @param mol Molecule to fuse the new atoms to
     * @param resStr three letter notation peptide string
     * @return the residue SgroupAtom objects
     * @throws MolFormatException if the string is not a valid peptide
     */
    public SgroupAtom[] threeLetterStrToSgroup(Molecule mol, String resStr) throws MolFormatException {
        // The chain is built in a scratch molecule first so its residue atoms can be collected
        // before they are fused into mol.
        Molecule m = new Molecule();

        convert(m, resStr, false);

        // The first and last atoms of the built chain are skipped as the terminal H and OH atoms
        // added by buildChain, and the cast requires every atom between them to be an SgroupAtom;
        // e.g. "GlyAla" gives four atoms and an array of two.
        SgroupAtom[] atoms = new SgroupAtom[m.getAtomCount() - 2];

        for (int i = 1; i < m.getAtomCount() - 1; i++) {
            atoms[i - 1] = (SgroupAtom) m.getAtom(i);
        }

        mol.fuse(m);

        return atoms;
    }

    /**
     * Loads one residue by its three-letter name and returns its group atom with stereo applied,
     * one of STEREO_L, STEREO_D or STEREO_DL; the loaded fragment is taken to be L.
     */
    public SgroupAtom threeLetterStrToSgroup(Molecule mol, String resStr, int stereo) throws MolFormatException {
        Molecule m = loadAminoAcid(resStr, false);

        // Chirality is changed on the expanded atoms, so the group is expanded first and
        // contracted again afterwards.
        m.expandSgroups();
        swapStereo(m, STEREO_L, stereo);
        m.contractSgroups();

        SgroupAtom atom = (SgroupAtom) m.getAtom(0);

        mol.fuse(m);

        return atom;
    }

    /**
     * Linear search returning the first index whose entry equals name exactly, or -1 for a null or
     * unknown name.
     */
    private static int indexOfName(String[] names, String name) {
        if (name == null)
            return -1;
        for (int i = 0; i < names.length; i++)
            if (name.equals(names[i]))
                return i;
        return -1;
    }

    /**
     * Looks up amino by one-letter or three-letter name and loads its fragment; an unknown name
     * throws MolFormatException.
     */
    private Molecule loadAminoAcid(String amino, boolean oneLetter) throws MolFormatException {
        AminoAcidSource aas = AminoAcidSource.getInstance();
        int index = oneLetter
                ? indexOfName(aas.getImportNamesWithOneLetter(), amino)
                : indexOfName(aas.getImportNamesWithThreeLetters(), amino);

        if (index < 0) {
            throw new MolFormatException("Incorrect peptide format: " +
                    amino + "\n Use " +
                    "all uppercase for one letter peptides and \"AlaTyrGly\"" +
                    " format for three-letter notation.");
        }
        int a1 = aas.getImportFirtsAttachPoints()[index];
        int a2 = aas.getImportSecondAttachPoints()[index];
        // The tab-separated line "name, SMILES, first attach point, second attach point" is the
        // abbrevgroup text loadFragment parses; the three-letter name is used in both notations,
        // so it is also the cache key.
        String str =
                aas.getImportNamesWithThreeLetters()[index]            + "\t" +
                aas.getSMILESVector().get(index) + "\t" +
                a1 + "\t" + a2;
        // loadFragment never hands out the cached object itself, so the checks below change only
        // this copy.
        Molecule m = loadFragment(str);

        m.valenceCheck();
        m.clean(2, null);
        
        return m;
    }

    /**
     * Parses inputData into mol; a null, empty or unrecognised string throws MolFormatException
     * whose text is cut to the first 50 characters plus "...".
     */
    public void convert(Molecule mol, String inputData,
                        boolean oneletter) throws MolFormatException {

        boolean peptide = (inputData != null) &&
                          (!inputData.equals(""));

        if (peptide) {
            if (oneletter) {
                peptide = PeptideRecognizer.canBe1LetterPeptide(inputData);
            } else if (!oneletter) {
                peptide = PeptideRecognizer.canBe3LetterPeptide(inputData);
            }
        }

        if (!peptide) {
            int maxLength = 50;

            if ((inputData != null) &&
                    (inputData.length() > maxLength)) {
                inputData = inputData.substring(0, maxLength) + "...";
            }

            throw new MolFormatException("Incorrect peptide format: " +
                inputData + "\n Use " +
                "all uppercase for one letter peptides and \"AlaTyrGly\"" +
                " format for three-letter notation.");
        } else {
            // reorderPeptide returns null only when a reversed sequence does not split into whole
            // residues.
            String str = reorderPeptide(inputData, oneletter);

            if (str != null) {
                Vector residues;

                try {
                    // Since this catch accepts it, MolFormatException is an IOException, so an
                    // unknown residue from parseResidues is rethrown here with the whole
                    // normalised string in the message.
                    residues = parseResidues(str, oneletter);
                } catch (IOException e) {
                    throw new MolFormatException(
                            "Could not find aminacid in peptide string " + str,
                            e);
                }

                if (residues != null) {
                    buildChain(mol, residues, oneletter);
                }
            } else {
                throw new MolFormatException("Could not reorder peptide string " + str);
            }
        }
    }

    /**
     * Normalizes the peptide notation: flips C..N ordered input to N..C order,
     * adds missing terminal groups and separates the residues with '-'.
     * ie.: CPR to H-C-P-R-OH (one letter)
     */
    private String reorderPeptide(String str, boolean oneletter) {
        int residueWidth = oneletter ? 1 : 3;
        boolean flip = false;

        // A leading "H-" or trailing "-OH" is only stripped, while a leading "OH-"/"HO-" or
        // trailing "-H" marks C-to-N input and sets flip; addTerminalGroups later puts "H-" and
        // "-OH" back in upper case.
        if (str.startsWith("H-") || str.startsWith("h-")) {
            str = str.substring(2);
        }

        if (str.startsWith("OH-") || str.startsWith("oh-") ||
                str.startsWith("HO-") || str.startsWith("ho-")) { // left side is C
            str = str.substring(3);
            flip = true;
        }

        if (str.endsWith("-H") || str.endsWith("-h")) {
            str = str.substring(0, str.length() - 2);
            flip = true;
        }

        if (str.endsWith("-OH") || str.endsWith("-oh") ||
                str.endsWith("-HO") || str.endsWith("-ho")) {
            str = str.substring(0, str.length() - 3);
        }

        String res = str;

        if (flip) { // flip
            res = "";

            try {
                int i = str.length();

                // Residues are copied back to front in blocks of residueWidth, keeping a
                // separating '-'; e.g. three-letter "Gly-Ala" becomes "Ala-Gly" and one-letter
                // "RPC" becomes "CPR".
                while (i > 0) {
                    res = res + str.substring(i - residueWidth, i);
                    i = i - residueWidth;

                    if ((i > 0) && (str.charAt(i - 1) == '-')) {
                        res = res + "-";
                        i--;
                    }
                }
            } catch (Exception ex) {
                // A length that is not a whole number of residues drives the substring start below
                // zero, e.g. "Glyc" in three-letter mode, and the caller gets null.
                return null;
            }
        }

        // add terminal groups
        res = addTerminalGroups(res);

        // separate the residues with '-', keeping X(...) groups together
        int startIndex;
        StringBuilder newRes;
        int stopIndex;
        char c;

        // The text up to the first '-' and after the last '-' is copied untouched; e.g. "H-CPR-OH"
        // with startIndex 2 and stopIndex 5 becomes "H-C-P-R-OH".
        if (residueWidth == 1) {
            startIndex = res.indexOf('-') + 1;
            stopIndex = res.lastIndexOf('-');
            newRes = new StringBuilder();
            newRes.append(res.substring(0, startIndex));

            for (int i = startIndex; i < stopIndex; i++) {
                c = res.charAt(i);

                // An 'X' starts a branch group that is copied as one residue, inner '-' kept, up
                // to its ')' and then one '-' is appended; reaching stopIndex first ends the group
                // there.
                if (c == 'X') {
                    do {
                        newRes.append(c);

                        if (c != ')') {
                            c = res.charAt(++i);

                            if (i < stopIndex) {
                                continue;
                            }
                        }

                        newRes.append("-");

                        break;
                    } while (true);
                } else if (c != '-') {
                    newRes.append(c).append("-");
                } else {
                    newRes.append(c);
                }
            }

            newRes.append(res.substring(stopIndex + 1));

            res = newRes.toString();
        } else {
            // Each character that is neither 'X' nor '-' starts a three-character name, so
            // "H-GlyAla-OH" becomes "H-Gly-Ala-OH"; an existing '-' is copied as well, giving
            // "--", which the tokenizer in parseResidues skips.
            startIndex = res.indexOf('-') + 1;
            stopIndex = res.lastIndexOf('-');
            newRes = new StringBuilder(res.substring(0, startIndex));

            for (int i = startIndex; i < stopIndex; i++) {
                c = res.charAt(i);

                if (c == 'X') {
                    newRes.append(c);

                    do {
                        c = res.charAt(++i);
                        newRes.append(c);
                    } while ((c != ')' && i < stopIndex));

                    newRes.append("-");
                } else if (c != '-') {
                    newRes.append(c).append(res.charAt(++i))
                       .append(res.charAt(++i)).append("-");
                } else {
                    newRes.append(c);
                }
            }
            newRes.append(res.substring(stopIndex + 1));

            res = newRes.toString();
        }

        return res;
    }

    /**
     * Appends "-OH" and prepends "H-" unless already present, both checked case-sensitively; e.g.
     * "CPR" gives "H-CPR-OH" and "H-CPR-OH" comes back unchanged.
     */
    private static String addTerminalGroups(String s) {
        String r = s;

        if (!(s.length() >= 3 && s.substring(s.length() - 3).equals("-OH"))) {
            r += "-OH";
        }

        if (!(s.length() >= 2 && s.substring(0, 2).equals("H-"))) {
            r = "H-" + r;
        }

        return r;
    }

    /**
     * Splits on '-' and returns the names in order, each a known name for the notation or the
     * terminal "H" or "OH"; any other token throws.
     */
    private Vector parseResidues(String resString,
                                 boolean oneletter) throws MolFormatException {
        Vector results = new Vector();
        // Inside X(...) groups '-' becomes '.', so the tokenizer keeps each group in one token;
        // the replace below turns it back.
        String processedResString = normalizeBranchNotation(resString);

        StringTokenizer sTok = new StringTokenizer(processedResString, "-");
        String[] names = oneletter
                         ? AminoAcidSource.getInstance()
                         .getImportNamesWithOneLetter()
                         : AminoAcidSource.getInstance()
                         .getImportNamesWithThreeLetters();

        while (sTok.hasMoreTokens()) {
            String name = sTok.nextToken();

            // Single characters are upper-cased, so lower-case one-letter codes and "h" are
            // accepted.
            if (name.length() == 1) {
                name = name.toUpperCase();
            }

            // Longer three-letter tokens are recased with only the first letter capital, e.g.
            // "ALA" or "ala" becomes "Ala"; X( groups keep their case and two-character tokens
            // such as "OH" are left as they are.
            if (!oneletter &&
                    (name.length() > 2) && !name.startsWith("X(") &&
                    !name.startsWith("x(")) {
                String tmp = name.toLowerCase();
                name = tmp.substring(0, 1).toUpperCase() + tmp.substring(1);
            }

            name = name.replace('.', '-');

            int ix = indexOfName(names, name);

            if ((ix > -1) || name.equals("OH") || name.equals("H")) {
                results.add(name);
            } else {
                throw new MolFormatException("Unknown amino acid " + name);
            }
        }

        return results;
    }

    /**
     *
     * @param s a sequence which could contain '-' and 'x' in a branch notation.
     * @return the sequence with aminoacid array branches converted into a flat sequence with '.'s
     *         (replacing '-'s only within 'x(' and ')' pairs.)
     */
    private String normalizeBranchNotation(String s) {
        // Example: "H-X(A-C)-OH" gives "H-X(A.C)-OH"; stopIndex is one past the last '-', so that
        // '-' is still copied by the loop and only "OH" is appended after it.
        if (!s.contains("x(") && !s.contains("X(")) {
            return s;
        }
        int startIndex = s.indexOf('-') + 1;
        int stopIndex = s.lastIndexOf('-') + 1;
        StringBuilder newRes = new StringBuilder(s.substring(0, startIndex));
        char c;
        for (int i = startIndex; i < stopIndex; i++) {
            c = s.charAt(i);

            if (c == 'X') {
                newRes.append(c);

                do {
                    c = s.charAt(++i);
                    if (c == '-') {
                        newRes.append('.');
                    } else {
                        newRes.append(c);
                    }
                } while ((c != ')' && i < stopIndex));

            } else {
                newRes.append(c);
            }
        }
        return newRes.append(s.substring(stopIndex)).toString();
    }

    /**
     * build the peptide chain
     */
    private Molecule buildChain(Molecule mol, Vector seq,
                                boolean oneletter) throws MolFormatException {
        AminoAcidSource aas = AminoAcidSource.getInstance();
        String[] names = oneletter ? aas.getImportNamesWithOneLetter() : aas.getImportNamesWithThreeLetters();

        // Builds only when seq holds more than the two terminal tokens; element 0 ("H") is not
        // looked up but stands as a single new MolAtom(1), and the last ("OH") is parsed from
        // SMILES "O".
        if (seq.size() > 2) {
            mol.clear();
            mol.setDim(0);

            int a1 = -1;
            int a2 = -1;
            MolAtom lastAtom = null;

            mol.add(new MolAtom(1));
            lastAtom = mol.getAtom(0);

            // Each piece is fused into mol and bonded from its first attach atom to the previous
            // piece's second attach atom; e.g. [H, Gly, Ala, OH] gives the bonds H–Gly, Gly–Ala
            // and Ala–O.
            for (int i = 1; i < seq.size(); i++) {
                Molecule m = new Molecule();

                a1 = -1;
                a2 = -1;

                // i never is 0 here, so this branch covers every element but the last.
                if (!(i == 0 || i == seq.size() - 1)) {
                    int index = indexOfName(names, (String) seq.elementAt(i));
                    a1 = aas.getImportFirtsAttachPoints()[index];
                    a2 = aas.getImportSecondAttachPoints()[index];

                    String tmpStr =
                        aas.getImportNamesWithThreeLetters()[index] + "\t";
                    tmpStr += aas.getSMILESVector().get(index) + "\t" +
                        a1 + "\t" + a2;
                    m = loadFragment(tmpStr);

                    // find actual attachement atoms
                    for (int j = 0; j < m.getAtomCount(); j++) {
                        // Attach marks on the fragment atoms override the array values, stored
                        // one-based to match the a1 - 1 and a2 - 1 lookups below.
                        switch (m.getAtom(j).getAttach()) {
                        case 1:
                            a1 = j + 1;

                            break;

                        case 2:
                            a2 = j + 1;

                            break;
                        }
                    }
                } else if (i == seq.size() - 1) {
                    parseSmiles(m, "O");
                    a1 = 1;
                    a2 = 1;
                }

                MolAtom firstAttachAtom = m.getAtom(a1 - 1);

                mol.fuse(m);

                if (firstAttachAtom != null && lastAtom != null) {
                    mol.add(new MolBond(firstAttachAtom, lastAtom));
                }

                // The next piece bonds to this piece's second attach atom, which for the final O
                // is the same atom as its first.
                lastAtom = m.getAtom(a2 - 1);
            }
        }
        // Runs even when no chain was built.
        mol.contractSgroups();
        return mol;
    }

    /**
     * The name before the first tab is the cache key, so a line without a tab makes substring
     * fail. A cache hit returns a clone, and on a miss a clone is stored while the parsed molecule
     * is returned, so every caller gets its own copy.
     */
    private static Molecule loadFragment(String abbrevGroupLine) throws MolFormatException {
        int ix = abbrevGroupLine.indexOf('\t');
        String name = abbrevGroupLine.substring(0, ix);

        Molecule m = AminoAcidSource.getInstance().getCachedFragment(name);

        if (m != null) {
            return m.cloneMolecule();
        }

        m = MolImporter.importMol(abbrevGroupLine, "abbrevgroup");

        for (int i = 0; i < m.getAtomCount(); i++) {
            // Query properties are cleared before caching, so every later copy starts without
            // them.
            m.getAtom(i).clearQProps();
        }

        m.valenceCheck();

        AminoAcidSource.getInstance().cacheFragment(name,
                                        m.cloneMolecule());

        return m;
    }

    /**
     * Reads smiles into m with SmilesImport; any exception is caught and only a message printed,
     * so the caller goes on with m as it is.
     */
    private static void parseSmiles(Molecule m, String smiles) {
        try {
            MolInputStream inputStream = new MolInputStream(new ByteArrayInputStream(smiles.getBytes()), "cxsmiles");
            MolImportModule mm = new SmilesImport();

            mm.initMolImport(inputStream);
            mm.readMol(m);
        } catch (Exception e) {
            System.out.println("Exception in readMol");
        }
    }

    /**
     * Exchanges the chirality codes 8 and 16 on every atom, or sets both to 0 for STEREO_DL;
     * nothing changes when from equals to or to is none of the three STEREO_ constants, and from
     * is only used in that comparison.
     */
    private void swapStereo(Molecule molecule, int from, int to) {
        if (from == to) {
            return;
        }
        if (!(to == STEREO_DL || to == STEREO_D || to == STEREO_L)) {
            return;
        }
        for (int i = 0; i < molecule.getAtomCount(); i++) {
            if (molecule.getChirality(i) == 8) {
                molecule.setChirality(i, (to == STEREO_DL) ? 0 : 16);
            } else if (molecule.getChirality(i) == 16) {
                molecule.setChirality(i, (to == STEREO_DL) ? 0 : 8);
            }
        }
    }

    /**
     * Stereo codes for swapStereo and the stereo parameter of threeLetterStrToSgroup; fragments
     * are read as STEREO_L.
     */
    public static final int STEREO_L = 1;
    public static final int STEREO_D = 2;
    public static final int STEREO_DL = 0;
}
