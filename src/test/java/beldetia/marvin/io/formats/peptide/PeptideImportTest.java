/*
 * Tests peptide import end to end and in its parts: the recognizer's regular expressions, how
 * PeptideImport picks one- or three-letter notation from the options, the format suffix or the
 * first non-empty line, terminal groups, error messages for bad input, and PeptideReader's
 * building of contracted residue superatoms with L, D or DL stereo. Helpers read every molecule of
 * a text and render each one as its atom labels, or render chirality per atom, so that results can
 * be compared as strings.
 */
package beldetia.marvin.io.formats.peptide;

import beldetia.formats.MolFormatException;
import beldetia.formats.MolInputStream;
import beldetia.formats.recognizer.PeptideRecognizer;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;
import beldetia.struc.sgroup.SgroupAtom;
import org.junit.jupiter.api.Test;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class PeptideImportTest {

    /** Reads the lines as the example does; each molecule as its atom labels. */
    private static List<String> read(String text, String options, String format) throws IOException {
        PeptideImport importer = new PeptideImport();
        importer.setOptions(options);
        importer.initMolImport(new MolInputStream(new ByteArrayInputStream(text.getBytes()), format));
        // One Molecule is reused for every readMol call, so its labels are taken right after each
        // read; readMol returning false ends the loop.
        Molecule mol = importer.createMol();
        List<String> result = new ArrayList<>();
        while (importer.readMol(mol)) {
            result.add(labels(mol));
        }
        return result;
    }

    /**
     * Joins each atom's toString with single spaces. Residue superatoms appear by name and
     * terminal atoms by element, as in "H Ala Gly Tyr O".
     */
    private static String labels(Molecule mol) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < mol.getAtomCount(); i++) {
            sb.append(i > 0 ? " " : "").append(mol.getAtom(i));
        }
        return sb.toString();
    }

    /**
     * One character per atom: chirality code 8 becomes S, 16 becomes R and any other value '-'.
     * For example, "--S---" means that, of the first six atoms, only index 2 is S.
     */
    private static String chirality(Molecule mol) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < mol.getAtomCount(); i++) {
            sb.append(mol.getChirality(i) == 8 ? "S" : mol.getChirality(i) == 16 ? "R" : "-");
        }
        return sb.toString();
    }

    @Test
    void importsResidueChain() throws IOException {
        PeptideImport importer = new PeptideImport();
        importer.setOptions(null);
        importer.initMolImport(new MolInputStream(new ByteArrayInputStream("AlaGlyTyr\n".getBytes()), "peptide"));
        Molecule mol = importer.createMol();
        assertTrue(importer.readMol(mol));
        // A chain reads as the N-terminal H, one superatom per residue, and then the C-terminal O.
        assertEquals("H Ala Gly Tyr O", labels(mol));
        // Checks that each consecutive pair of the five atoms is bonded: H-Ala, Ala-Gly, Gly-Tyr
        // and Tyr-O.
        for (int i = 0; i < 4; i++) {
            assertTrue(mol.getAtom(i).getBondTo(mol.getAtom(i + 1)) != null);
        }
        // Expansion puts each residue's atoms in its SMILES order: H, then Ala's N C C C O, then
        // Gly's N C C O. The 19-character substring holds exactly these ten labels.
        mol.expandSgroups();
        assertEquals("H N C C C O N C C O", labels(mol).substring(0, 19));
        // Of the first six atoms, only Ala's alpha carbon (index 2) is chiral, as S, which is the
        // L form.
        assertEquals("--S---", chirality(mol).substring(0, 6));
        // Ala's N at index 1 keeps attachment point 1 and stays bonded to the terminal H. Gly's N
        // at index 6 bonds to Ala's carbonyl C at index 4.
        assertEquals(1, mol.getAtom(1).getAttach());
        assertTrue(mol.getAtom(1).getBondTo(mol.getAtom(0)) != null);
        assertTrue(mol.getAtom(6).getBondTo(mol.getAtom(4)) != null);
        // The one input line yields one molecule, so the next read reports the end of input.
        assertFalse(importer.readMol(mol));
    }

    @Test
    void recognizesNotations() {
        // Dashes between codes are optional, and either terminal form may appear at either end.
        for (String s : new String[] {"AGY", "A-G-Y", "H-AGY-OH", "HO-YGA-H"}) {
            assertTrue(PeptideRecognizer.canBe1LetterPeptide(s), s);
        }
        // Rejected here: three-letter names, lowercase codes, doubled or trailing dashes, the
        // empty string and null.
        for (String s : new String[] {"AlaGly", "Ala-Gly", "agy", "A--G", "AGY-", "", null}) {
            assertFalse(PeptideRecognizer.canBe1LetterPeptide(s), s);
        }
        // Only the shape of a capital plus two lowercase letters is checked, so the unknown name
        // Qrs still passes.
        for (String s : new String[] {"AlaGlyTyr", "Ala-Gly-Tyr", "H-Ala-OH", "HO-Gly-Ala-H", "AlaQrs"}) {
            assertTrue(PeptideRecognizer.canBe3LetterPeptide(s), s);
        }
        // "AlaGl" fails because "Gl" lacks a second lowercase letter, and "ALAGLY" fails because
        // it is all capitals.
        for (String s : new String[] {"AGY", "ALAGLY", "alaGly", "AlaGl", "hello", null}) {
            assertFalse(PeptideRecognizer.canBe3LetterPeptide(s), s);
        }
    }

    @Test
    void choosesNotationFromOptionsFormatOrFirstLine() throws IOException {
        // The options "1" or "3" force a notation. With an unrelated option such as "x", the
        // suffix after ':' in the format name decides instead.
        assertEquals(List.of("H Ala Gly Tyr O"), read("AGY\n", "1", "peptide"));
        assertEquals(List.of("H Ala Gly Tyr O"), read("AGY\n", "x", "peptide:1"));
        assertEquals(List.of("H Ala Gly O"), read("AlaGly\n", "3", "peptide"));
        assertEquals(List.of("H Ala Gly O"), read("AlaGly\n", "x", "peptide:3"));
        // A forced notation that does not fit the line throws an exception; the importer does not
        // fall back to the other notation.
        assertThrows(MolFormatException.class, () -> read("AGY\n", "3", "peptide"));
        assertThrows(MolFormatException.class, () -> read("AlaGly\n", "1", "peptide"));
        // autodetection decides on the first line that is not empty, an empty line goes on
        assertEquals(List.of("H Cys Pro Arg O", "", "H Ala O"), read("CPR\n\nA\n", null, "peptide"));
        // A leading empty line gives an empty molecule and does not fix the notation; the first
        // non-empty line, "AlaGly", selects three-letter.
        assertEquals(List.of("", "H Ala Gly O"), read("\nAlaGly\n", null, "peptide"));
        // A first line that fits neither pattern fails, and the message quotes that line.
        MolFormatException e = assertThrows(MolFormatException.class, () -> read("hello\n", null, "peptide"));
        assertTrue(e.getMessage().startsWith("Incorrect peptide format: hello"));
    }

    @Test
    void readsTerminalGroupsAndFlipsCToN() throws IOException {
        // A leading HO- or a trailing -H marks a line written from C to N, so the residues are
        // reversed. Both "HO-Gly-Ala-H" and "Gly-Ala-H" therefore give Ala and then Gly.
        assertEquals(List.of("H Ala Gly O", "H Ala Gly O", "H Ala Gly O"),
                read("H-Ala-Gly-OH\nHO-Gly-Ala-H\nGly-Ala-H\n", "3", "peptide"));
        // The same flip applies to one-letter lines: "HO-AGY" reads as Tyr Gly Ala.
        assertEquals(List.of("H Tyr Gly Ala O"), read("HO-AGY\n", "1", "peptide"));
    }

    @Test
    void namesUnknownResidue() {
        // "AlaQrs" passes the recognizer, so the failure comes from the residue lookup and not
        // from detecting the format.
        MolFormatException e = assertThrows(MolFormatException.class, () -> read("AlaQrs\n", null, "peptide"));
        Throwable cause = e;
        // The lookup message sits at the root of the cause chain, so the loop walks down to the
        // innermost cause.
        while (cause.getCause() != null) {
            cause = cause.getCause();
        }
        assertEquals("Unknown amino acid Qrs", cause.getMessage());
    }

    @Test
    void swapsStereoOfSingleResidue() throws MolFormatException {
        PeptideReader reader = new PeptideReader();
        // The expanded Ala atoms are N C C C O, so only index 1, the alpha carbon, carries a
        // chirality: R for D, S for L and none for DL.
        String[] expected = {"-R---", "-S---", "-----"};
        int[] stereo = {PeptideReader.STEREO_D, PeptideReader.STEREO_L, PeptideReader.STEREO_DL};
        for (int k = 0; k < 3; k++) {
            Molecule mol = new Molecule();
            SgroupAtom atom = reader.threeLetterStrToSgroup(mol, "Ala", stereo[k]);
            assertEquals("Ala", labels(mol));
            // The residue is added contracted, so the molecule shows one superatom until it is
            // expanded.
            assertTrue(atom.getSgroup().isContracted());
            mol.expandSgroups();
            assertEquals(expected[k], chirality(mol));
        }
    }

    @Test
    void fusesChainOfResidues() throws MolFormatException {
        Molecule mol = new Molecule();
        // This carbon is already in the molecule, and it stays first: the terminal H, the residues
        // and the terminal O are appended after it.
        mol.add(new MolAtom(6));
        SgroupAtom[] residues = new PeptideReader().threeLetterStrToSgroup(mol, "AlaGly");
        // One SgroupAtom is returned per residue, in chain order, and consecutive residues are
        // bonded to each other.
        assertEquals(2, residues.length);
        assertEquals("Ala", residues[0].getSgroup().getName());
        assertEquals("Gly", residues[1].getSgroup().getName());
        assertEquals("C H Ala Gly O", labels(mol));
        assertTrue(residues[0].getBondTo(residues[1]) != null);
    }
}
