package beldetia.marvin.io.formats.vmn;

import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;
import beldetia.struc.RgMolecule;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

/**
 * Writes VMN record bytes in the layout that VMNRecord.readHeader reads: 2-byte
 * little-endian integers and fixed-width ASCII text. Imports them as the example does.
 */
final class VMNBytes {
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();

    /** Element count, user ID, molID, formula, file segment, formula type 1, flag, group count. */
    static VMNBytes header(String molID, int groupCount) {
        // Text widths are 8, 12, 64 and 32; readMolID returns the molID padded to all 12
        // characters.
        return new VMNBytes().int16(0).text("USER", 8).text(molID, 12).text("", 64).text("", 32)
                .int16(1).text("N", 1).int16(groupCount);
    }

    VMNBytes int16(int... values) {
        for (int v : values) {
            // Low byte first; a negative value keeps its low 16 bits, so -1 writes ff ff.
            out.write(v & 0xff);
            out.write((v >> 8) & 0xff);
        }
        return this;
    }

    VMNBytes text(String s, int width) {
        // Pads with spaces on the right; a longer string is not cut and shifts every later field.
        out.writeBytes(String.format("%-" + width + "s", s).getBytes(StandardCharsets.US_ASCII));
        return this;
    }

    /** An atom with charge 0, no implicit H, and bonds as (ligand, type, stereo) triples. */
    VMNBytes atom(String type, int x, int y, int... bonds) {
        // After the 4-character type come charge, implicit H count, x, y and the bond count;
        // bonds.length must be a multiple of 3.
        return text(type, 4).int16(0, 0, x, y, bonds.length / 3).int16(bonds);
    }

    VMNBytes attr(String type, int group, int atom, int value) {
        // The atom number is 1-based within the group, so atom 1 is the group's first atom.
        return text(type, 2).int16(group, atom, value);
    }

    VMNBytes amn(String text) {
        out.writeBytes("AMN:".getBytes(StandardCharsets.US_ASCII));
        // The length goes little-endian in two bytes, then two zero bytes; it counts characters,
        // so the text must be ASCII.
        out.write(text.length());
        out.write(text.length() >> 8);
        out.writeBytes(new byte[2]);
        return text(text, text.length());
    }

    byte[] bytes() {
        return out.toByteArray();
    }

    /** The attachment bond data of an attachment point: order and bond mask. */
    static int attachment(int order, int mask) {
        // Goes in the type slot of a bond triple whose ligand is 0; attachment(2, 0) is -512 and
        // attachment(1, 1) is -257.
        return -((order << 8) | mask);
    }

    static RgMolecule importRecord(byte[] bytes, String path, String options) throws Exception {
        VMNImport importer = new VMNImport();
        importer.setOptions(options);
        // The path is where the importer looks for an AMN file beside the record; with null it
        // looks in the stream.
        importer.initMolImport(new VMNRecordReader(new ByteArrayInputStream(bytes), path).nextRecord(), path);
        Molecule mol = importer.createMol();
        importer.readMol(mol);
        return (RgMolecule) mol;
    }

    static String labels(Molecule mol) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < mol.getAtomCount(); i++) {
            sb.append(i > 0 ? " " : "").append(mol.getAtom(i));
        }
        return sb.toString();
    }

    static MolAtom find(Molecule mol, String label) {
        for (int i = 0; i < mol.getAtomCount(); i++) {
            if (label.equals(mol.getAtom(i).toString())) {
                return mol.getAtom(i);
            }
        }
        return null;
    }

    /** @return the messages that the class's logger gives at the level or above while the call runs */
    static List<String> logged(Class<?> c, Level level, Callable<?> call) throws Exception {
        Logger logger = Logger.getLogger(c.getName());
        List<String> messages = new ArrayList<>();
        Handler handler = new Handler() {
            @Override
            public void publish(LogRecord record) {
                messages.add(record.getMessage());
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        };
        handler.setLevel(level);
        logger.addHandler(handler);
        // The logger's level must drop as well, or records below its inherited level never reach
        // the handler.
        logger.setLevel(level);
        try {
            call.call();
        } finally {
            logger.removeHandler(handler);
            // null makes the logger inherit its parent's level again.
            logger.setLevel(null);
        }
        return messages;
    }
}
