package beldetia.marvin.io.formats.vmn;

import beldetia.formats.MolInputStream;
import beldetia.marvin.io.MRecord;
import beldetia.marvin.io.MRecordParseException;
import beldetia.marvin.util.VMNReader;
import beldetia.struc.MolAtom;
import beldetia.struc.RgMolecule;
import beldetia.struc.Sgroup;
import beldetia.struc.sgroup.RepeatingUnitSgroup;
import beldetia.struc.sgroup.SuperatomSgroup;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.ByteArrayInputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static beldetia.marvin.io.formats.vmn.VMNBytes.find;
import static beldetia.marvin.io.formats.vmn.VMNBytes.importRecord;
import static beldetia.marvin.io.formats.vmn.VMNBytes.labels;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class VMNImportTest {

    /** C, N+ with 2 H, O, G2, ALA (D), PH, FOO, C, PBE and C3, with bonds of each VMN type. */
    private static byte[] oneGroupRecord() {
        // N is written by hand for charge 1 and 2 implicit H; stereo 16 sits on C-N, and bond
        // types 1 to 6 all occur.
        return VMNBytes.header("MOL1", 1).int16(0, 0, 10)
                .atom("C", 100, 100, 2, 1, 16, 3, 2, 0, 4, 5, 0)
                .text("N", 4).int16(1, 2, 118, 100, 2, 1, 1, 16, 5, 6, 0)
                .atom("O", 100, 77, 1, 2, 0)
                .atom("G2", 82, 100, 1, 5, 0)
                .atom("ALA", 136, 100, 2, 6, 0)
                .atom("PH", 100, 150, 8, 4, 0)
                .atom("FOO", 136, 123, 8, 3, 0)
                .atom("C", 118, 123, 6, 4, 0, 7, 3, 0, 9, 1, 0)
                .atom("PBE", 118, 146, 8, 1, 0, 10, 1, 0)
                .atom("C3", 136, 146, 9, 1, 0)
                .int16(0, 0, 0, 1).attr("DL", 0, 5, 4)
                .bytes();
    }

    @Test
    void importsOneGroupRecord() throws Exception {
        RgMolecule mol = importRecord(oneGroupRecord(), null, null);
        assertEquals("MOL1", mol.getName().trim());
        // Superatoms come expanded: ALA as N C C C O at 4-8, PH as six C at 9-14, PBE at 17-22 and
        // C3 at 23-25.
        assertEquals("C N O R2 N C C C O C C C C C C FOO C C C C C C C C C C", labels(mol));
        // A single group gives no R-groups, yet G2 still becomes the R-atom R2.
        assertEquals(0, mol.getRgroupCount());
        MolAtom n = mol.getAtom(1);
        assertEquals(1, n.getCharge());
        assertEquals(2, n.getImplicitHcount());
        // x scales by 0.082224; y = 100 comes out as 50 scaled by 0.066156, so y is shifted as
        // well.
        assertEquals(118 * 0.082224, n.getX(), 1e-9);
        assertEquals(50 * 0.066156, n.getY(), 1e-9);
        assertEquals(136, find(mol, "FOO").getAtno());
        assertEquals(2, mol.getAtom(3).getRgroup());
        MolAtom c = mol.getAtom(0);
        assertEquals(1, c.getBondTo(n).getType());
        // Bond stereo 16 shows as flag 32 within mask 48.
        assertEquals(32, c.getBondTo(n).getFlags() & 48);
        assertEquals(2, c.getBondTo(mol.getAtom(2)).getType());
        // VMN type 5 (to G2) reads as single.
        assertEquals(1, c.getBondTo(mol.getAtom(3)).getType());
        // the residue: N bonded to the N+, alpha carbon R (DL 4 = D)
        assertEquals(1, n.getBondTo(mol.getAtom(4)).getType());
        // DL 4 on atom 5 (1-based, ALA) sets chirality 16 on its alpha carbon, index 5.
        assertEquals(16, mol.getChirality(5));
        // the shortcut: bonded through its attach atom, aromatic bond kept
        MolAtom last = mol.getAtom(16);
        // Atom 16 is the eighth written atom; its aromatic bond goes to PH's attach atom, 9.
        assertEquals(4, last.getBondTo(mol.getAtom(9)).getType());
        assertEquals(1, mol.getAtom(9).getAttach());
        assertEquals(3, last.getBondTo(find(mol, "FOO")).getType());
        // a phenylene bonded through its attach atoms 1 and 4 (para), and a chain
        SuperatomSgroup pbe = (SuperatomSgroup) mol.getSgroup(2);
        SuperatomSgroup c3 = (SuperatomSgroup) mol.getSgroup(3);
        assertEquals("PBE 6", pbe.getName() + " " + pbe.getAtomCount());
        assertEquals("C3 3", c3.getName() + " " + c3.getAtomCount());
        assertEquals(1, last.getBondTo(mol.getAtom(17)).getType());
        assertEquals(1, mol.getAtom(20).getBondTo(mol.getAtom(23)).getType());
        assertEquals(4, mol.getSgroupCount());
    }

    @Test
    void appliesAtomAttributes() throws Exception {
        byte[] bytes = VMNBytes.header("MOL2", 1).int16(0, 0, 4)
                .atom("C", 100, 100, 2, 1, 0)
                .atom("C", 118, 100, 1, 1, 0, 3, 1, 0)
                .atom("CHK", 136, 100, 2, 1, 0)
                .atom("XYZ", 100, 150)
                .int16(0, 0, 0, 12)
                .attr("AM", 0, 1, 13).attr("AV", 0, 2, 3).attr("SP", 0, 1, 2).attr("PA", 0, 2, 0x11)
                .attr("DT", 0, 1, 0x21).attr("DT", 0, 4, 0x23).attr("CR", 0, 2, 7).attr("MU", 0, 2, 3)
                .attr("NU", 0, 3, 1).attr("NU", 0, 1, 100).attr("AM", 5, 1, 2).attr("AM", 0, 9, 2)
                .amn("MOL2 G0 CHK1=C1-4 alkyl;M100=2-4.")
                .bytes();
        // Option o keeps CHK and XYZ as aliases, so only the attributes act.
        RgMolecule mol = importRecord(bytes, null, "o");
        // DT: low nibble counts D and high nibble T. 0x21 adds D T T to atom 1; on the alias XYZ,
        // 0x23 becomes the text D3T2.
        assertEquals("C C CHK XYZ D T T", labels(mol));
        MolAtom c1 = mol.getAtom(0);
        MolAtom c2 = mol.getAtom(1);
        assertEquals(13, c1.getMassno());
        assertEquals(3, c2.getProperty("AV"));
        // SP shows as an extra label; PA 0x11 shows as "PA: MC GM".
        assertEquals("SP=2", c1.getExtraLabel());
        assertEquals("PA: MC GM", c2.getExtraLabel());
        // One bond to C2 plus the three isotope atoms.
        assertEquals(4, c1.getBondCount());
        assertEquals("D3T2", mol.getAtom(3).getProperty("DTCOUNT"));
        assertEquals(7, c2.getProperty("CR"));
        // NU 1 on CHK looks up the AMN key CHK1.
        assertEquals("C1-4 alkyl", mol.getAtom(2).getProperty("TEXTNOTES"));
        List<String> units = new ArrayList<>();
        for (int i = 0; i < mol.getSgroupCount(); i++) {
            Sgroup s = mol.getSgroup(i);
            StringBuilder sb = new StringBuilder(((RepeatingUnitSgroup) s).getSubscript() + ":");
            for (int j = 0; j < s.getAtomCount(); j++) {
                // Atom numbers are printed 1-based, as in the record.
                sb.append(' ').append(mol.indexOf(s.getAtom(j)) + 1);
            }
            units.add(sb.toString());
        }
        // MU 3 on atom 2 gives subscript 3; NU 100 on atom 1 gives M100's 2-4 over C1 and its D T
        // T (5-7). AM for group 5 and atom 9 change nothing shown.
        assertEquals(List.of("3: 2", "2-4: 1 5 6 7"), units);
    }

    @Test
    void looksUpAmnByGroup() {
        VMNData data = new VMNData("  MOL G0 A1=x;B=y. G1 A1=z;M100=1-5. C=w ");
        // A group's own key wins: G1 gives z for A1.
        assertEquals("z", data.getValue(1, "A1"));
        assertEquals("1-5", data.getValue(1, "M100"));
        // A group without the key, or without a block, falls back to G0: group 2 gets x, group 1
        // gets B=y.
        assertEquals("x", data.getValue(2, "A1"));
        assertEquals("y", data.getValue(1, "B"));
        // C=w, which follows G1's period, is found for group 0.
        assertEquals("w", data.getValue(0, "C"));
        assertNull(data.getValue(1, "D"));
        // G1 is not G10; in a last group without a period a value ends at ';'; a key without '=' has none
        VMNData tenGroups = new VMNData("MOL G0 A1=x. G10 A1=y;B=z");
        assertEquals("x", tenGroups.getValue(1, "A1"));
        assertEquals("y", tenGroups.getValue(10, "A1"));
        assertNull(new VMNData("MOL G0 A1 x. G1 B=y.").getValue(0, "A1"));
    }

    private static byte[] aliasRecord(String molID) {
        return VMNBytes.header(molID, 1).int16(0, 0, 1).atom("CYC", 100, 100)
                .int16(0, 0, 0, 1).attr("NU", 0, 1, 2).bytes();
    }

    private static Object notes(byte[] bytes, String path) throws Exception {
        return importRecord(bytes, path, null).getAtom(0).getProperty("TEXTNOTES");
    }

    @Test
    void readsAmnBesideFileOrInRecord(@TempDir Path dir) throws Exception {
        // The AMN file is the record path with its extension swapped in the same case: a.vmn finds
        // a.amn, b.VMN finds b.AMN.
        Files.writeString(dir.resolve("a.amn"), "MOL3 G0 CYC2=cyclohexyl.");
        Files.writeString(dir.resolve("b.AMN"), "MOL3 G0 CYC2=cyclopentyl.");
        Files.writeString(dir.resolve("c.amn"), "OTHER G0 CYC2=cyclopropyl.");
        // The key is the alias plus its NU value: CYC with NU 2 looks up CYC2.
        assertEquals("cyclohexyl", notes(aliasRecord("MOL3"), dir.resolve("a.vmn").toString()));
        assertEquals("cyclopentyl", notes(aliasRecord("MOL3"), dir.resolve("b.VMN").toString()));
        // c.amn names another molID, so nothing is taken from it.
        assertNull(notes(aliasRecord("MOL3"), dir.resolve("c.vmn").toString()));
        // without a path the AMN block after the record is read, and it too must name the molID
        byte[] inRecord = VMNBytes.header("MOL3", 1).int16(0, 0, 1).atom("CYC", 100, 100)
                .int16(0, 0, 0, 1).attr("NU", 0, 1, 2).amn("MOL3 G0 CYC2=cyclobutyl.").bytes();
        assertEquals("cyclobutyl", notes(inRecord, null));
        // With a path only the file beside it is read; d.amn does not exist, and the block in the
        // record is ignored.
        assertNull(notes(inRecord, dir.resolve("d.vmn").toString()));
        byte[] mismatch = VMNBytes.header("MOL3", 1).int16(0, 0, 1).atom("CYC", 100, 100)
                .int16(0, 0, 0, 1).attr("NU", 0, 1, 2).amn("MOL4 G0 CYC2=cyclobutyl.").bytes();
        assertNull(notes(mismatch, null));
    }

    @Test
    void readsSkipsAndRefusesRecords() throws Exception {
        byte[] bytes = oneGroupRecord();
        VMNRecordReader reader = new VMNRecordReader(new ByteArrayInputStream(bytes), null);
        MRecord record = reader.nextRecord();
        // A lone record without AMN returns all input bytes.
        assertArrayEquals(bytes, record.getMolBytes());
        assertEquals("MOL1        ", new VMNReader().readMolID(record.getMolBytes()));
        // The stream holds one record, so the next read gives null.
        assertNull(reader.nextRecord());
        MRecord skipped = new VMNRecordReader(new ByteArrayInputStream(bytes), null).skipRecord();
        // A skipped record keeps neither bytes nor AMN data.
        assertNull(skipped.getMolBytes());
        assertNull(((VMNRecord) skipped).data);
        // records one after another in a stream without a path: read with no AMN block, skipped with one
        byte[] withAmn = VMNBytes.header("MOL2", 1).int16(0, 0, 1).atom("C", 100, 100).int16(0, 0, 0, 0)
                .amn("MOL2 G0 A=x.").bytes();
        for (byte[] first : new byte[][] {bytes, withAmn}) {
            byte[] two = Arrays.copyOf(first, first.length + bytes.length);
            System.arraycopy(bytes, 0, two, first.length, bytes.length);
            MolInputStream in = new MolInputStream(new ByteArrayInputStream(two), "vmn");
            boolean skip = first == withAmn;
            // The second record must still start right after the first, whether that one was read
            // or skipped together with its AMN block.
            assertArrayEquals(skip ? null : first, new VMNRecord(in, skip).getMolBytes());
            assertArrayEquals(bytes, new VMNRecord(in, false).getMolBytes());
        }
        // Three bytes short of the record end must fail rather than give a partial record.
        byte[] truncated = Arrays.copyOf(bytes, bytes.length - 3);
        MRecordParseException e = assertThrows(MRecordParseException.class,
                () -> new VMNRecordReader(new ByteArrayInputStream(truncated), null).nextRecord());
        assertTrue(e.getMessage().startsWith("VMN record reading failed"));
    }
}
