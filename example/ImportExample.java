/*
 * The host's part, in short: imports a file and prints each molecule.
 * Usage: ImportExample <file> [options]
 * A .vmn file is read as one VMN record (with the .amn file beside it) through
 * VMNRecordReader and VMNImport; any other file as peptide lines through PeptideImport.
 */

import beldetia.formats.MolInputStream;
import beldetia.marvin.io.MRecordParseException;
import beldetia.marvin.io.formats.vmn.VMNImport;
import beldetia.marvin.io.formats.vmn.VMNRecordReader;
import beldetia.marvin.io.formats.peptide.PeptideImport;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.RgMolecule;
import beldetia.struc.Sgroup;
import beldetia.struc.sgroup.RepeatingUnitSgroup;
import beldetia.struc.sgroup.SuperatomSgroup;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads one input file, prints every molecule it yields and exits with code 1 on any error, or
 * with code 2 when no path is given.
 */
public class ImportExample {

    /**
     * args[0] is the path, and args[1], when present, is passed unchanged as the options string,
     * otherwise null. The extension check ignores case, so "X.VMN" also takes the VMN route.
     */
    public static void main(String[] args) throws IOException {
        if (args.length < 1) {
            System.err.println("usage: ImportExample <file> [options]");
            System.exit(2);
        }
        String path = args[0];
        String options = args.length > 1 ? args[1] : null;
        try (InputStream in = new FileInputStream(path)) {
            if (path.toLowerCase().endsWith(".vmn")) {
                VMNImport importer = new VMNImport();
                importer.setOptions(options);
                // Only the first record from VMNRecordReader is imported, so exactly one molecule,
                // numbered 1, is printed. The return skips the peptide route, and
                // try-with-resources still closes the stream.
                importer.initMolImport(new VMNRecordReader(in, path).nextRecord(), path);
                Molecule mol = importer.createMol();
                importer.readMol(mol);
                print(1, mol);
                return;
            }
            PeptideImport importer = new PeptideImport();
            importer.setOptions(options);
            importer.initMolImport(new MolInputStream(in, "peptide", path));
            Molecule mol = importer.createMol();
            // The same Molecule object is refilled on each readMol call, and each one is printed
            // before the next read. The loop ends when readMol returns false, numbering molecules
            // from 1.
            for (int n = 1; importer.readMol(mol); n++) {
                print(n, mol);
            }
        } catch (Exception e) {
            // An MRecordParseException adds its position to the message, and each cause in the
            // chain follows on its own line. Everything goes to standard output, not standard
            // error.
            System.out.println("error" + (e instanceof MRecordParseException
                    ? " at " + ((MRecordParseException) e).getPosition() : "") + ": " + e.getMessage());
            for (Throwable c = e.getCause(); c != null; c = c.getCause()) {
                System.out.println("  cause: " + c.getMessage());
            }
            System.exit(1);
        }
    }

    private static void print(int n, Molecule mol) {
        System.out.println("molecule " + n + (mol.getName() != null ? ": " + mol.getName().trim() : ""));
        printGraph(mol, "  ");
        // For an RgMolecule, each member of each R-group is printed after the root graph, labelled
        // with the group id and a 1-based member number.
        if (mol instanceof RgMolecule) {
            RgMolecule rgmol = (RgMolecule) mol;
            for (int i = 0; i < rgmol.getRgroupCount(); i++) {
                for (int j = 0; j < rgmol.getRgroupMemberCount(i); j++) {
                    System.out.println("  R" + rgmol.getRgroupId(i) + " member " + (j + 1) + ":");
                    printGraph(rgmol.getRgroupMember(i, j), "    ");
                }
            }
        }
        // Expanding changes the molecule in place after it was printed once, so the graph is
        // printed a second time in expanded form.
        if (mol.isGUIContracted()) {
            mol.expandSgroups();
            System.out.println("  expanded:");
            printGraph(mol, "    ");
        }
    }

    /**
     * Atoms are numbered from 1 through indexOf, so the bond and sgroup lines below refer to the
     * atom numbers printed here.
     */
    private static void printGraph(Molecule mol, String indent) {
        System.out.println(indent + "atoms:");
        for (int i = 0; i < mol.getAtomCount(); i++) {
            MolAtom a = mol.getAtom(i);
            StringBuilder sb = new StringBuilder(indent + "  " + (i + 1) + " " + a);
            sb.append(String.format(" (%.2f, %.2f)", a.getX(), a.getY()));
            if (a.getCharge() != 0) {
                sb.append(" charge ").append(a.getCharge());
            }
            if (a.getMassno() != 0) {
                sb.append(" mass ").append(a.getMassno());
            }
            int chirality = mol.getChirality(i);
            // A chirality of 8 prints S and 16 prints R; any other value adds nothing.
            sb.append(chirality == 8 ? " S" : chirality == 16 ? " R" : "");
            // The atomic-number test sits in the loop condition, so atoms with any number other
            // than 134 skip the loop. Each entry is a ligand's 1-based atom number and its order,
            // with the label only before the first.
            for (int j = 0; a.getAtno() == 134 && j < a.getBondCount(); j++) {
                sb.append(j == 0 ? " ligand orders" : "").append(' ').append(mol.indexOf(a.getLigand(j)) + 1)
                        .append(':').append(a.getLigandOrder(a.getLigand(j)));
            }
            if (a.getAttach() != 0) {
                sb.append(" attach ").append(a.getAttach());
            }
            for (String key : a.getPropertyKeys()) {
                sb.append(' ').append(key).append('=').append(a.getProperty(key));
            }
            if (a.getExtraLabel() != null) {
                sb.append(" [").append(a.getExtraLabel()).append(']');
            }
            if (a.hasValenceError()) {
                sb.append(" (valence error)");
            }
            System.out.println(sb);
        }
        System.out.println(indent + "bonds:");
        for (int i = 0; i < mol.getBondCount(); i++) {
            MolBond b = mol.getBond(i);
            // The stereo part appears only when the flags masked with 48 are nonzero, and it
            // prints that masked value.
            System.out.println(indent + "  " + (mol.indexOf(b.getAtom1()) + 1) + "-" + (mol.indexOf(b.getAtom2()) + 1)
                    + " type " + b.getType() + ((b.getFlags() & 48) != 0 ? " stereo " + (b.getFlags() & 48) : ""));
        }
        for (int i = 0; i < mol.getSgroupCount(); i++) {
            Sgroup s = mol.getSgroup(i);
            StringBuilder sb = new StringBuilder(indent + "sgroup " + s.getClass().getSimpleName() + " atoms");
            for (int j = 0; j < s.getAtomCount(); j++) {
                // An sgroup atom that indexOf cannot find in this molecule (negative index) is
                // printed by its toString instead of a number.
                int k = mol.indexOf(s.getAtom(j));
                sb.append(' ').append(k >= 0 ? String.valueOf(k + 1) : s.getAtom(j).toString());
            }
            if (s instanceof SuperatomSgroup) {
                sb.append(" name ").append(((SuperatomSgroup) s).getName());
            } else if (s instanceof RepeatingUnitSgroup) {
                sb.append(" subscript ").append(((RepeatingUnitSgroup) s).getSubscript());
            }
            System.out.println(sb);
        }
    }
}
