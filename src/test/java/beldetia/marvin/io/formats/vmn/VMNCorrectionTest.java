/*
 * Tests the corrections applied when a VMN record is imported; the records are built byte by byte
 * with VMNBytes. The corrections rename alias atoms, drop D and T from R-atoms, relabel a non-XX
 * homology label that shares a ring with XX, and give an R-group attachment point the bond type of
 * the R-atom's ligand bond. Each case is imported both with no options and with "o", which leaves
 * the record as read. The last test captures the corrector's FINE log and checks which checkers
 * reported which atoms and bonds.
 */
package beldetia.marvin.io.formats.vmn;

import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;
import beldetia.struc.RgMolecule;
import org.junit.jupiter.api.Test;

import java.util.List;
import java.util.logging.Level;

import static beldetia.marvin.io.formats.vmn.VMNBytes.attachment;
import static beldetia.marvin.io.formats.vmn.VMNBytes.importRecord;
import static beldetia.marvin.io.formats.vmn.VMNBytes.labels;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class VMNCorrectionTest {

    /** C bonded to the aliases C0, C1, FOO and to G1 (D and T on it); C bonded to C0 (D on it). */
    private static byte[] aliasRecord() {
        // Ligand numbers in the (ligand, type, stereo) triples are 1-based. The DT value 0x11 on
        // atom 5 (G1) gives one D and one T, since the low 4 bits hold D and the next 4 hold T;
        // 0x01 on atom 6 gives one D.
        return VMNBytes.header("FAULT1", 1).int16(0, 0, 6)
                .atom("C", 100, 100, 2, 1, 0, 3, 1, 0, 4, 1, 0, 5, 1, 0)
                .atom("C0", 118, 100, 1, 1, 0, 6, 1, 0)
                .atom("C1", 82, 100, 1, 1, 0)
                .atom("FOO", 100, 123, 1, 1, 0)
                .atom("G1", 100, 77, 1, 1, 0)
                .atom("C", 136, 100, 2, 1, 0)
                .int16(0, 0, 0, 2).attr("DT", 0, 5, 0x11).attr("DT", 0, 6, 0x01)
                .bytes();
    }

    @Test
    void correctsImportedMolecule() throws Exception {
        RgMolecule mol = importRecord(aliasRecord(), null, null);
        // Corrected, C0 becomes CHK and C1 becomes plain C, G1 becomes R1, and only the D on the
        // last carbon is added, as a separate atom.
        assertEquals("C CHK C FOO R1 C D", labels(mol));
        // Along with its new label, CHK gets atomic number 136, and C1 loses its alias string.
        assertEquals(136, mol.getAtom(1).getAtno());
        assertNull(mol.getAtom(2).getAliasstr());
        // R1 keeps only its bond to the central C, because its D and T are dropped.
        assertEquals(1, mol.getAtom(4).getBondCount());
        assertEquals(mol.getAtom(5), mol.getAtom(6).getLigand(0));
        // With "o" the alias names stay as read, and R1 keeps its D and T, which adds two more
        // atoms.
        assertEquals("C C0 C1 FOO R1 C D T D", labels(importRecord(aliasRecord(), null, "o")));
    }

    /** A ring of C C C C, the alias and XX; CYC (or DEF) outside it. */
    private static byte[] ringRecord(String inRing, String outside) {
        // Atoms 1 to 6 form a six-membered ring that closes through XX back to atom 1; atom 7
        // hangs off atom 1 outside the ring.
        return VMNBytes.header("FAULT2", 1).int16(0, 0, 7)
                .atom("C", 100, 100, 2, 1, 0, 6, 1, 0, 7, 1, 0)
                .atom("C", 118, 88, 1, 1, 0, 3, 1, 0)
                .atom("C", 136, 100, 2, 1, 0, 4, 1, 0)
                .atom("C", 136, 123, 3, 1, 0, 5, 1, 0)
                .atom(inRing, 118, 135, 4, 1, 0, 6, 1, 0)
                .atom("XX", 100, 123, 5, 1, 0, 1, 1, 0)
                .atom(outside, 82, 88, 1, 1, 0)
                .int16(0, 0, 0, 0).bytes();
    }

    @Test
    void marksNonXXHomologyInRing() throws Exception {
        // The in-ring label ABC becomes lowercase xx because XX shares the ring, while CYC outside
        // the ring is untouched.
        assertEquals("C C C C xx XX CYC", labels(importRecord(ringRecord("ABC", "CYC"), null, null)));
        // With "o" the in-ring label stays as read.
        assertEquals("C C C C CHE XX CYC", labels(importRecord(ringRecord("CHE", "CYC"), null, "o")));
        // without a homology group (XX is one) nothing is checked
        byte[] plain = VMNBytes.header("FAULT3", 1).int16(0, 0, 4)
                .atom("C", 100, 100, 2, 1, 0, 3, 1, 0)
                .atom("C", 118, 88, 1, 1, 0, 3, 1, 0)
                .atom("ABC", 136, 100, 1, 1, 0, 2, 1, 0, 4, 1, 0)
                .atom("DEF", 154, 100, 3, 1, 0)
                .int16(0, 0, 0, 0).bytes();
        // ABC sits in a three-membered ring here but keeps its label.
        assertEquals("C C ABC DEF", labels(importRecord(plain, null, null)));
    }

    /** R-atom with a double ligand bond; G1's attachment (single) has no connection row. */
    private static byte[] attachmentRecord() {
        // Group 0 is C double-bonded to G1. G1's member C-O carries one attachment built with
        // attachment(1, 1), that is, order 1 and mask 1.
        return VMNBytes.header("FAULT4", 2)
                .int16(0, 0, 2).atom("C", 100, 100, 2, 2, 0).atom("G1", 118, 100, 1, 2, 0)
                .int16(1, 0, 2).atom("C", 100, 100, 2, 1, 0, 0, attachment(1, 1), 0).atom("O", 118, 100, 1, 1, 0)
                .int16(0, 0, 0, 0).bytes();
    }

    private static int attachmentBondType(RgMolecule mol) {
        // Takes the first member of the first R-group and reads the bond type of its *1 point.
        Molecule member = mol.getRgroupMember(0, 0);
        MolAtom point = VMNBytes.find(member, "*1");
        return point.getBond(0).getType();
    }

    @Test
    void setsAttachmentBondTypeOfRLigand() throws Exception {
        // Corrected, the point takes the double bond of C=G1; with "o" it keeps the single bond.
        assertEquals(2, attachmentBondType(importRecord(attachmentRecord(), null, null)));
        assertEquals(1, attachmentBondType(importRecord(attachmentRecord(), null, "o")));
    }

    @Test
    void logsResultsAtFine() throws Exception {
        // Both imports run inside one capture at FINE. Each record yields one message, and that
        // message lists every checker that fired, with the atoms and bonds it flagged.
        List<String> messages = VMNBytes.logged(VMNCorrector.class, Level.FINE, () -> {
            importRecord(aliasRecord(), null, null);
            return importRecord(attachmentRecord(), null, null);
        });
        assertEquals(2, messages.size());
        assertTrue(messages.get(0).contains("Deuterium or Tritium on R-atom Error Checker : atoms: [R1] bonds: [R1-D, R1-T]"));
        assertTrue(messages.get(0).contains("C0 atom Checker : atoms: [C0] bonds: []"));
        assertTrue(messages.get(0).contains("C1 atom Checker : atoms: [C1] bonds: []"));
        // The attachment checker flags the two bonds whose types disagree, the point's C-*1 and
        // the scaffold's C-R1, and flags no atoms.
        assertTrue(messages.get(1).contains("R-group Attachment Bond Type Inconsistency Checker : atoms: [] bonds: [C-*1, C-R1]"));
    }
}
