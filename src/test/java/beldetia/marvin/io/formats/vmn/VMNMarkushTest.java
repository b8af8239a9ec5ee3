/*
 * Tests the import of VMN Markush records, built byte by byte with VMNBytes, into RgMolecules. It
 * covers attachment points with their order and bond type, the connection rows that tie each
 * attachment to a parent atom, nested and redirected groups, superatom ligands, NU, MU and AMN
 * data turned into repeating-unit subscripts, and position variation and moiety sgroups. Several
 * tests capture VMNImport's WARNING log to check the messages for inconsistent input, and they
 * compare the result under "o" with the corrected import.
 */
package beldetia.marvin.io.formats.vmn;

import beldetia.formats.MolFormatException;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;
import beldetia.struc.RgMolecule;
import beldetia.struc.sgroup.MulticenterSgroup;
import beldetia.struc.sgroup.RepeatingUnitSgroup;
import org.junit.jupiter.api.Test;

import java.util.List;
import java.util.logging.Level;

import static beldetia.marvin.io.formats.vmn.VMNBytes.attachment;
import static beldetia.marvin.io.formats.vmn.VMNBytes.find;
import static beldetia.marvin.io.formats.vmn.VMNBytes.importRecord;
import static beldetia.marvin.io.formats.vmn.VMNBytes.labels;
import static beldetia.marvin.io.formats.vmn.VMNBytes.logged;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class VMNMarkushTest {

    private static String subscript(Molecule mol, int i) {
        // Assumes the sgroup at that index is a repeating unit; any other kind fails the cast.
        return ((RepeatingUnitSgroup) mol.getSgroup(i)).getSubscript();
    }

    /** @return minX, minY, maxX, maxY */
    private static double[] box(Molecule mol) {
        // Starting from the extreme values lets the first atom set all four bounds; an empty
        // molecule returns these start values unchanged.
        double[] b = {Double.MAX_VALUE, Double.MAX_VALUE, -Double.MAX_VALUE, -Double.MAX_VALUE};
        for (int i = 0; i < mol.getAtomCount(); i++) {
            b[0] = Math.min(b[0], mol.getAtom(i).getX());
            b[1] = Math.min(b[1], mol.getAtom(i).getY());
            b[2] = Math.max(b[2], mol.getAtom(i).getX());
            b[3] = Math.max(b[3], mol.getAtom(i).getY());
        }
        return b;
    }

    /**
     * C1-G1=C3; G1: member N-C-O attached at O (order 1, parent C3) and at N (order 2, parent C1),
     * NU 101 on its C; member S (order 1, parent C3), MU 3 on it.
     */
    @Test
    void importsRgroupsWithAttachments() throws Exception {
        // Group 0 is the scaffold C-G1=C, and group 1 holds G1's two disconnected members. The
        // int16 run after the atoms carries the connection rows described above, followed by the
        // NU, MU and AMN data.
        byte[] bytes = VMNBytes.header("MARK1", 2)
                .int16(0, 0, 3).atom("C", 100, 100, 2, 1, 0).atom("G1", 118, 100, 1, 1, 0, 3, 2, 0)
                .atom("C", 136, 100, 2, 2, 0)
                .int16(1, 0, 4).atom("N", 100, 100, 2, 1, 0, 0, attachment(2, 0), 0)
                .atom("C", 118, 100, 1, 1, 0, 3, 1, 0).atom("O", 136, 100, 2, 1, 0, 0, attachment(1, 0), 0)
                .atom("S", 100, 150, 0, attachment(1, 0), 0)
                .int16(3, 1, 3, 0, 3, 1, 1, 0, 1, 1, 4, 0, 3).int16(0, 0, 2)
                .attr("NU", 1, 2, 101).attr("MU", 1, 4, 3).amn("MARK1 G1 M101=1-4.").bytes();
        RgMolecule mol = importRecord(bytes, null, null);
        // The single R-group keeps ID 1 and splits into two members, one per disconnected
        // fragment.
        assertEquals(1, mol.getRgroupCount());
        assertEquals(1, mol.getRgroupId(0));
        assertEquals(2, mol.getRgroupMemberCount(0));
        MolAtom r1 = mol.getAtom(1);
        // Ligand orders follow the attachments: the C at index 2 is order 1, and the C at index 0
        // is order 2.
        assertEquals(1, r1.getLigandOrder(mol.getAtom(2)));
        assertEquals(2, r1.getLigandOrder(mol.getAtom(0)));
        Molecule m1 = mol.getRgroupMember(0, 0);
        Molecule m2 = mol.getRgroupMember(0, 1);
        // Each member gets one pseudo-atom per attachment, named *1 and *2 by order and appended
        // after its own atoms.
        assertEquals("N C O *1 *2", labels(m1));
        // With mask 0, each point takes the type of the scaffold bond to its parent: O-*1 is
        // double like G1=C, and N-*2 is single like C-G1.
        assertEquals(2, m1.getAtom(2).getBondTo(m1.getAtom(3)).getType());
        assertEquals(1, m1.getAtom(0).getBondTo(m1.getAtom(4)).getType());
        assertEquals("S *1", labels(m2));
        assertEquals(2, m2.getAtom(0).getBond(0).getType());
        // The NU atom, the C at index 1, becomes a repeating unit with the range 1-4 from the AMN
        // text; MU 3 gives S the subscript 3.
        assertEquals("1-4", subscript(m1, 0));
        assertEquals(m1.getAtom(1), m1.getSgroup(0).getAtom(0));
        assertEquals("3", subscript(m2, 0));
        // Members are laid out away from the scaffold.
        double[] scaffold = box(mol);
        for (Molecule m : new Molecule[] {m1, m2}) {
            double[] b = box(m);
            // This is the rectangle-overlap test, negated, so the boxes must be disjoint; merely
            // touching counts as overlap.
            assertFalse(b[0] <= scaffold[2] && scaffold[0] <= b[2] && b[1] <= scaffold[3] && scaffold[1] <= b[3]);
        }
    }

    /**
     * C=G1, C=G2, C=G3; G1: C (row) and N (no row); G2: O with order 2, where the next row is G3's;
     * G3: S with two attachments of order 1.
     */
    @Test
    void attachesToUnknownParentWithoutRow() throws Exception {
        // Every attachment uses mask 1 while the scaffold bonds to G1, G2 and G3 are double, so
        // each attachment conflicts with its parent bond.
        byte[] bytes = VMNBytes.header("MARK2", 4)
                .int16(0, 0, 4).atom("C", 100, 100, 2, 2, 0, 3, 2, 0, 4, 2, 0).atom("G1", 118, 100, 1, 2, 0)
                .atom("G2", 82, 100, 1, 2, 0).atom("G3", 100, 77, 1, 2, 0)
                .int16(1, 0, 2).atom("C", 100, 100, 0, attachment(1, 1), 0).atom("N", 100, 150, 0, attachment(1, 1), 0)
                .int16(2, 0, 1).atom("O", 100, 100, 0, attachment(2, 1), 0)
                .int16(3, 0, 1).atom("S", 100, 100, 0, attachment(1, 1), 0, 0, attachment(1, 1), 0)
                .int16(3, 1, 1, 0, 1, 2, 1, 0, 1, 3, 1, 0, 1).int16(0, 0, 0).bytes();
        // The one-element array lets the lambda pass the imported molecule out while logged
        // captures the warnings.
        RgMolecule[] mol = new RgMolecule[1];
        List<String> messages = logged(VMNImport.class, Level.WARNING, () -> mol[0] = importRecord(bytes, null, "o"));
        // With "o", G1's C, which has a connection row, gets the parent's double bond, while N,
        // which has none, keeps the single bond from its mask.
        assertEquals(2, mol[0].getRgroupMember(0, 0).getAtom(1).getBond(0).getType());
        assertEquals(1, mol[0].getRgroupMember(0, 1).getAtom(1).getBond(0).getType());
        // G2's O, with order 2, gets the point *2. G3's S, with two order-1 attachments, gets *1
        // twice, and this is logged as a duplicate.
        assertEquals("O *2", labels(mol[0].getRgroupMember(1, 0)));
        assertEquals("S *1 *1", labels(mol[0].getRgroupMember(2, 0)));
        String all = String.join("\n", messages);
        assertTrue(all.contains("Incompatible attachment bond types"));
        assertTrue(all.contains("attachment point without parent R-atom ligand"));
        // The row after G1's belongs to G3, so it does not match group 2 and is logged as
        // inconsistent.
        assertTrue(all.contains("inconsistent attachment data: conn.child (3) != groupID (2)"));
        assertTrue(all.contains("duplicate attachment (2 attachments with order 1) in group R3"));
        // corrected, the attachments of the unknown parent take the R-ligand bond type
        assertEquals(2, importRecord(bytes, null, null).getRgroupMember(0, 1).getAtom(1).getBond(0).getType());
        // A connection row that names parent ligand 9, when the scaffold has only two atoms, makes
        // the import throw.
        byte[] outOfRange = VMNBytes.header("MARK3", 2)
                .int16(0, 0, 2).atom("C", 100, 100, 2, 1, 0).atom("G1", 118, 100, 1, 1, 0)
                .int16(1, 0, 1).atom("C", 100, 100, 0, attachment(1, 1), 0)
                .int16(1, 1, 1, 0, 9).int16(0, 0, 0).bytes();
        MolFormatException e = assertThrows(MolFormatException.class, () -> importRecord(outOfRange, null, null));
        assertTrue(e.getMessage().contains("parent ligandID=9 is out of range"));
    }

    /**
     * C-G1, C=G3; G1: C-C#G2 (G2 nested, its parent atom C2 of G1); G3: the R-atom G4 alone;
     * G4: S whose parent atom -1 redirects to G3's first row (scaffold C).
     */
    @Test
    void attachesNestedAndRedirectedGroups() throws Exception {
        byte[] bytes = VMNBytes.header("MARK4", 5)
                .int16(0, 0, 3).atom("C", 100, 100, 2, 1, 0, 3, 2, 0).atom("G1", 118, 100, 1, 1, 0)
                .atom("G3", 100, 77, 1, 2, 0)
                .int16(1, 0, 3).atom("C", 100, 100, 2, 1, 0, 0, attachment(1, 0), 0).atom("C", 118, 100, 1, 1, 0, 3, 3, 0)
                .atom("G2", 136, 100, 2, 3, 0)
                .int16(2, 0, 1).atom("O", 100, 100, 0, attachment(1, 0), 0)
                .int16(3, 0, 1).atom("G4", 100, 100, 0, attachment(1, 0), 0)
                .int16(4, 0, 1).atom("S", 100, 100, 0, attachment(1, 0), 0)
                .int16(4, 1, 1, 0, 1, 2, 1, 1, 2, 3, 1, 0, 1, 4, 1, 3, -1).int16(0, 0, 0).bytes();
        RgMolecule mol = importRecord(bytes, null, "o");
        // The nested G2 member is placed in its own R-group and attaches through *1.
        assertEquals("O *1", labels(mol.getRgroupMember(1, 0)));
        // Its point takes the triple bond that links G2 inside G1's member.
        assertEquals(3, mol.getRgroupMember(1, 0).getAtom(1).getBond(0).getType());
        Molecule g3 = mol.getRgroupMember(2, 0);
        // G3's only member is the R-atom R4 with its own point, which is double like the
        // scaffold's C=G3.
        assertEquals("R4 *1", labels(g3));
        assertEquals(2, g3.getAtom(1).getBond(0).getType());
        // R4 lists that point as ligand order 1.
        assertEquals(1, g3.getAtom(0).getLigandOrder(g3.getAtom(1)));
        // G4's S, redirected through G3's first row, ends up with the double bond of the
        // scaffold's C=G3.
        assertEquals(2, mol.getRgroupMember(3, 0).getAtom(1).getBond(0).getType());
    }

    /** C-ALA-G1: the R-atom's ligand is the residue; G1: the shortcut PH. */
    @Test
    void attachesThroughSuperatoms() throws Exception {
        byte[] bytes = VMNBytes.header("MARK5", 2)
                .int16(0, 0, 3).atom("C", 100, 100, 2, 1, 0).atom("ALA", 118, 100, 1, 1, 0, 3, 1, 0)
                .atom("G1", 136, 100, 2, 1, 0)
                .int16(1, 0, 1).atom("PH", 100, 100, 0, attachment(1, 0), 0)
                .int16(1, 1, 1, 0, 2).int16(0, 0, 0).bytes();
        RgMolecule mol = importRecord(bytes, null, null);
        // R1's ligand is the ALA superatom, reached through that superatom's attachment point 2
        // and counted as ligand order 1.
        MolAtom r1 = find(mol, "R1");
        assertEquals(2, r1.getLigand(0).getAttach());
        assertEquals(1, r1.getLigandOrder(r1.getLigand(0)));
        MolAtom point = find(mol.getRgroupMember(0, 0), "*1");
        // On the member side, the shortcut PH binds *1 through its attachment point 1 with a
        // single bond.
        assertEquals(1, point.getLigand(0).getAttach());
        assertEquals(1, point.getBond(0).getType());
    }

    /**
     * Ring C1..C5 with G1 and the fragment N-O; position variation over atoms 1-3 for G1 and G2
     * (no R-atom G2); moieties 1-1 (first fragment) and 2-5 (N-O). G1's member has parent atom 0.
     */
    @Test
    void addsPositionVariationsAndMoieties() throws Exception {
        byte[] bytes = VMNBytes.header("MARK6", 2)
                .int16(0, 0, 8).atom("C", 100, 100, 2, 4, 0, 5, 4, 0).atom("C", 118, 88, 1, 4, 0, 3, 4, 0)
                .atom("C", 136, 100, 2, 4, 0, 4, 4, 0).atom("C", 136, 123, 3, 4, 0, 5, 4, 0)
                .atom("C", 100, 123, 4, 4, 0, 1, 4, 0).atom("G1", 82, 77).atom("N", 180, 100, 8, 1, 0)
                .atom("O", 198, 100, 7, 1, 0)
                .int16(1, 0, 1).atom("Cl", 100, 100, 0, attachment(1, 1), 0)
                .int16(1, 1, 1, 0, 0).int16(1, 3, 1, 2, 3, 2, 1, 2).int16(2, 1, 1, 1, 7, 2, 5).int16(0).bytes();
        RgMolecule[] mol = new RgMolecule[1];
        // The warnings are captured while the corrected import runs.
        List<String> messages = logged(VMNImport.class, Level.WARNING, () -> mol[0] = importRecord(bytes, null, null));
        Molecule m = mol[0];
        // The count is three: two position-variation sgroups over atoms 0 to 2, plus one moiety
        // sgroup.
        assertEquals(3, m.getSgroupCount());
        for (int i = 0; i < 2; i++) {
            MulticenterSgroup pv = (MulticenterSgroup) m.getSgroup(i);
            assertEquals(14, pv.getType());
            assertEquals(List.of(m.getAtom(0), m.getAtom(1), m.getAtom(2)),
                    List.of(pv.getAtom(0), pv.getAtom(1), pv.getAtom(2)));
            // Only G1's central atom is bonded, to R1; G2 has no R-atom, so its central atom stays
            // bare, and a warning names ID 2.
            assertEquals(i == 0 ? 1 : 0, pv.getCentralAtom().getBondCount());
        }
        assertEquals(find(m, "R1"), ((MulticenterSgroup) m.getSgroup(0)).getCentralAtom().getLigand(0));
        // The moiety with range 2-5 covers N and O, at indexes 6 and 7, and carries that range as
        // its subscript.
        assertEquals("2-5", subscript(m, 2));
        assertEquals(List.of(m.getAtom(6), m.getAtom(7)), List.of(m.getSgroup(2).getAtom(0), m.getSgroup(2).getAtom(1)));
        // Even with parent atom 0, G1's member still gets its *1 point.
        assertNotNull(find(mol[0].getRgroupMember(0, 0), "*1"));
        String all = String.join("\n", messages);
        // The parent ligand ID of 0 is logged as possibly multicenter, alongside the warning for
        // the missing R-atom G2.
        assertTrue(all.contains("parent ligand ID is 0, possibly multicenter"));
        assertTrue(all.contains("no R-atom with ID: 2"));
    }
}
