/*
 * Parses one binary VMN record from a MolInputStream into plain holder objects and can print them
 * back as text. The constructor calls readRecord, which reads the fixed header and the counted
 * sections through readHeader and its readGroup, readAtom and readBond helpers. It then looks for
 * AMN key/value text, either in a sibling file or right after the record in the stream. All reads
 * go through readInt, readText and readLongText, which share the scratch buffer bytes. Unless the
 * record is being skipped, they append every byte they consume to rawBytes, so setMolBytes
 * receives the record's bytes. describe renders the parsed fields with or without labels.
 */
package beldetia.marvin.io.formats.vmn;

import beldetia.common.util.ByteVector;
import beldetia.formats.MolInputStream;
import beldetia.marvin.io.MRecord;
import beldetia.marvin.io.MRecordParseException;
import beldetia.marvin.io.MRecordReader;
import beldetia.marvin.util.VMNReader;
import beldetia.struc.MPropertyContainer;
import beldetia.util.ConfigUtils;
import beldetia.util.ConversionUtil;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.logging.Logger;

public class VMNRecord extends MRecord {
    private static final Logger LOGGER = Logger.getLogger(VMNRecord.class.getName());
    private static final String NEWLINE = "\n";
    private static final String TAB = "\t";
    private static final int BUFFER_SIZE = 128;
    /**
     * Scratch buffer reused by every read. readText swaps in a larger array when a text field is
     * longer than the current one, so the contents are only valid until the next read.
     */
    private byte[] bytes = new byte[BUFFER_SIZE];
    // all bytes read for the record, including the AMN extension; null when skipping
    private ByteVector rawBytes = null;
    private VMNReader decoder = new VMNReader();
    /**
     * Parsed AMN text. It stays null when no AMN text is found, when the text's molID does not
     * match, or when the record is skipped.
     */
    VMNData data = null;
    int elementCount = 0;
    String userID = null;
    String molID = null;
    String molFormula = null;
    String fileSegment = null;
    int formulaType = 0;
    /**
     * Only one of these two is read from the file, depending on formulaType; the other keeps its
     * default.
     */
    int associatedStructureCount = 0;
    char replacementFlag = ' ';
    int groupCount = 0;
    Group[] groups = null;
    GroupConnection[] groupConnections = null;
    PositionVariation[] positionVariations = null;
    Moiety[] moieties = null;
    AtomAttribute[] atomAttributes = null;

    /**
     * Every parse error is reported at the fixed Position(1, 1); the stream argument is not
     * consulted.
     */
    private static MRecordReader.Position position(MolInputStream inputStream) {
        return new MRecordReader.Position(1, 1);
    }

    public VMNRecord() {
    }

    /**
     * Any exception from parsing is logged and rethrown as MRecordParseException with the original
     * as cause. This includes runtime ones, such as NegativeArraySizeException for a negative
     * section count.
     */
    public VMNRecord(MolInputStream inputStream, boolean skip) throws MRecordParseException, IOException {
        try {
            readRecord(inputStream, skip);
        } catch (Exception e) {
            LOGGER.throwing("VMNRecord", "VMNRecord", e);
            throw new MRecordParseException(VMNRecord.position(inputStream),
                    "VMN record reading failed: "+e.getMessage(), e);
        }
    }

    /**
     * Stores the file pointer before and after the record as the record's extent. In skip mode no
     * properties or raw bytes are collected and setMolBytes is not called.
     */
    private void readRecord(MolInputStream inputStream, boolean skip) throws MRecordParseException, IOException {
        final String amnText;
        fileStartPosition = inputStream.getFilePointer();
        if (!skip) {
            properties = new MPropertyContainer();
            rawBytes = new ByteVector();
        }
        DataInputStream dataIn = new DataInputStream(inputStream);
        readHeader(dataIn);
        // When a path is known, the AMN text lives in a sibling file. Only without a path can it
        // follow the record in the stream, so only then must a skip read past it to leave the
        // stream at the next record.
        if (!skip) {
            amnText = readAmnText(dataIn, inputStream.getPath());
            if (amnText != null) {
                data = new VMNData(amnText);
            }
            // At this point rawBytes holds the header bytes plus any AMN bytes, whether read from
            // the stream or built from the sibling file.
            setMolBytes(rawBytes.toArray());
        } else if (inputStream.getPath() == null) {
            // the AMN extension after the record is read past
            readAmnText(dataIn, null);
        }
        fileEndPosition = inputStream.getFilePointer();
    }

    /**
     * There are two sources. With a path, the sibling file is named by replacing the last four
     * characters of the path, e.g. data/x.VMN gives data/x.AMN and data/x.vmn gives data/x.amn.
     * Without a path, an optional block may follow in the stream: the ASCII tag AMN:, a four-byte
     * length and the text. The result is null when neither is present or the molID check fails.
     */
    private String readAmnText(DataInputStream dataIn, String path) throws IOException {
        String amnText = null;
        if (path != null) {
            String extAmn = path.endsWith(".VMN") ? path.substring(0, path.length()-4) + ".AMN" : path.substring(0, path.length()-4) + ".amn";
            File amn = new File(extAmn);
            if (amn.exists()) {
                amnText = ConfigUtils.getContent(new BufferedReader(new FileReader(extAmn)));
                // The file's text is appended to rawBytes in the same tag, length, text layout as
                // the embedded form, so the stored bytes look alike whichever source supplied
                // them.
                rawBytes.addElements("AMN:".getBytes("ASCII"));
                int len = ConversionUtil.joinToBytes(bytes, amnText.length());
                assert (len >= 0 && len <= 4);
                // joinToBytes may fill fewer than four bytes; the rest are zeroed so the length
                // field is always four bytes wide.
                while (len < 4)
                    bytes[len++] = 0;
                rawBytes.addElements(bytes, 0, 4);
                rawBytes.addElements(amnText.getBytes("ASCII"));
            }
        } else if (dataIn.available() > 8) {
            dataIn.mark(4);
            // readText appends the four bytes it reads to rawBytes, which is why the else branch
            // shrinks rawBytes by four after resetting the stream.
            if ("AMN:".equals(readText(dataIn, 4))) {
                dataIn.readFully(bytes, 0, 4);
                if (rawBytes != null)
                    rawBytes.addElements(bytes, 0, 4);
                int len = ConversionUtil.joinToInt(bytes, 4);
                amnText = readLongText(dataIn, len);
            } else {
                // no AMN extension: the bytes belong to the next record
                dataIn.reset();
                if (rawBytes != null)
                    rawBytes.setSize(rawBytes.size() - 4);
            }
        }
        // A mismatching text is dropped here, but its bytes stay in rawBytes.
        return isMolIdMatching(amnText) ? amnText : null;
    }

    private boolean isMolIdMatching(String amnText){
        // If the VMN record does not contain AMN text, the method will return true.
        if (amnText == null) {
            return true;
        }
        // The first token, split on spaces and tabs, must equal the trimmed molID. A text with no
        // such token makes nextToken throw NoSuchElementException, which the constructor wraps in
        // MRecordParseException.
        final String amnMolId = new StringTokenizer(amnText, " \t").nextToken();
        final boolean matching = molID.trim().equals(amnMolId);
        if (!matching) {
            LOGGER.warning(new StringBuilder().append("AMN-VMN mismatch: ").append("molID in VMN = ").append(molID).
                    append("molID in AMN = ").append(amnMolId).append(NEWLINE).
                    append("AMN will be ignored!").toString());
        }
        return matching;
    }

    /**
     * Fixed layout: a two-byte element count, then text fields of 8, 12, 64 and 32 bytes, then the
     * formula type. Next comes either a two-character decimal count (type 2) or a one-character
     * flag (any other type). Five counted sections follow, each a two-byte count and that many
     * entries. Counts are signed, so a count with its high bit set is negative and array creation
     * throws.
     */
    private void readHeader(DataInputStream dataIn) throws MRecordParseException, IOException {
        elementCount = readInt(dataIn);
        userID = readText(dataIn, 8);
        molID = readText(dataIn, 12);
        molFormula = readText(dataIn, 64);
        fileSegment = readText(dataIn, 32);
        formulaType = readInt(dataIn);
        if (formulaType == 2) {
            // Trimmed before parsing, so " 7" gives 7. Two spaces trim to an empty string, which
            // fails and is reported as IOException.
            String num = readText(dataIn, 2).trim();
            try {
                associatedStructureCount = Integer.parseInt(num);
            } catch (NumberFormatException e) {
                throw new IOException("Could not parse associatedStructureCount as int: " + num, e);
            }
        } else {
            replacementFlag = readText(dataIn, 1).charAt(0);
        }

        groupCount = readInt(dataIn);
        groups = new Group[groupCount];
        for (int i = 0; i < groupCount; ++i) {
            groups[i] = new Group();
            readGroup(groups[i], dataIn);
        }

        int count = readInt(dataIn);
        groupConnections = new GroupConnection[count];
        for (int i = 0; i < count; ++i) {
            groupConnections[i] = new GroupConnection();
            readGroupConnection(groupConnections[i], dataIn);
        }

        count = readInt(dataIn);
        positionVariations = new PositionVariation[count];
        for (int i = 0; i < count; ++i) {
            positionVariations[i] = new PositionVariation();
            readPositionVariation(positionVariations[i], dataIn);
        }

        count = readInt(dataIn);
        moieties = new Moiety[count];
        for (int i = 0; i < count; ++i) {
            moieties[i] = new Moiety();
            readMoiety(moieties[i], dataIn);
        }

        count = readInt(dataIn);
        atomAttributes = new AtomAttribute[count];
        for (int i = 0; i < count; ++i) {
            atomAttributes[i] = new AtomAttribute();
            readAtomAttribute(atomAttributes[i], dataIn);
        }
    }

    private void readGroup(Group group, DataInputStream dataIn)
            throws MRecordParseException, IOException {
        group.id = readInt(dataIn);
        group.undocData = readInt(dataIn);
        int count = readInt(dataIn);
        group.atoms = new Atom[count];
        for (int i = 0; i < count; ++i) {
            group.atoms[i] = new Atom();
            readAtom(group.atoms[i], dataIn);
        }
    }

    private void readAtom(Atom atom, DataInputStream dataIn)
            throws MRecordParseException, IOException {
        // The four-byte type field is trimmed, so padding spaces do not reach the stored type.
        atom.type = readText(dataIn, 4).trim();
        atom.charge = readInt(dataIn);
        atom.implHCount = readInt(dataIn);
        atom.x = readInt(dataIn);
        atom.y = readInt(dataIn);
        int count = readInt(dataIn);
        atom.bonds = new Bond[count];
        for (int i = 0; i < count; ++i) {
            atom.bonds[i] = new Bond();
            readBond(atom.bonds[i], dataIn);
        }
    }

    private void readBond(Bond bond, DataInputStream dataIn)
            throws MRecordParseException, IOException {
        bond.ligand = readInt(dataIn);
        bond.type = readInt(dataIn);
        bond.stereo = readInt(dataIn);
    }

    private void readGroupConnection(GroupConnection groupConnection,
                                     DataInputStream dataIn)
            throws MRecordParseException, IOException {
        groupConnection.child = readInt(dataIn);
        groupConnection.childAtom = readInt(dataIn);
        groupConnection.parent = readInt(dataIn);
        groupConnection.parentAtom = readInt(dataIn);
    }

    private void readPositionVariation(PositionVariation pVar,
                                       DataInputStream dataIn)
            throws MRecordParseException, IOException {
        int count = readInt(dataIn);
        pVar.atoms = new int[count];
        for (int i = 0; i < count; ++i) {
            pVar.atoms[i] = readInt(dataIn);
        }

        count = readInt(dataIn);
        pVar.groups = new int[count];
        for (int i = 0; i < count; ++i) {
            pVar.groups[i] = readInt(dataIn);
        }
    }

    private void readMoiety(Moiety moiety, DataInputStream dataIn)
            throws MRecordParseException, IOException {
        moiety.firstAtom = readInt(dataIn);
        moiety.minCoefficient = readInt(dataIn);
        moiety.maxCoefficient = readInt(dataIn);
    }

    private void readAtomAttribute(AtomAttribute attr, DataInputStream dataIn)
            throws MRecordParseException, IOException {
        attr.type = readText(dataIn, 2);
        attr.group = readInt(dataIn);
        attr.atom = readInt(dataIn);
        attr.value = readInt(dataIn);
    }

    /**
     * Fills the shared buffer, records the raw bytes, then decodes. The buffer only ever grows.
     */
    private String readText(DataInputStream dataIn, int len) throws IOException {
        if (len > bytes.length)
            bytes = new byte[len];
        dataIn.readFully(bytes, 0, len);
        if (rawBytes != null)
            rawBytes.addElements(bytes, 0, len);
        return toText(bytes, len);
    }

    /**
     * Reads len bytes in chunks no larger than the scratch buffer; e.g. len 300 with a 128-byte
     * buffer reads 128, 128 and then 44. A negative length is rejected before anything is read.
     */
    private String readLongText(DataInputStream dataIn, int len) throws IOException {
        if (len < 0)
            throw new IOException("Invalid AMN text length: " + len);
        ByteVector buffer = new ByteVector();
        int remaining = len;
        while (remaining > 0) {
            int n = Math.min(remaining, bytes.length);
            dataIn.readFully(bytes, 0, n);
            buffer.addElements(bytes, 0, n);
            remaining -= n;
        }
        byte[] all = buffer.toArray();
        if (rawBytes != null)
            rawBytes.addElements(all);
        return toText(all, len);
    }

    /**
     * Unreadable bytes are replaced inside the given array before decoding, so the caller's array
     * is modified.
     */
    private String toText(byte[] bytes, int len) throws IOException {
        replaceUnreadable(bytes, len);
        return decoder.readString(bytes, 0, len);
    }

    /**
     * Java bytes are signed, so every byte from 0x80 up is negative and also passes the ch < 32
     * test. For example, 0xE9 is -23 as a byte and becomes a space too.
     */
    private static void replaceUnreadable(byte[] bytes, int len) {
        for (int i = 0; i < len; ++i) {
            byte ch = bytes[i];
            // control characters other than tab, newline and carriage return are replaced
            if (ch < 32 && ch != 9 && ch != 10 && ch != 13) {
                LOGGER.finer("Unreadable byte found, replacing by space.");
                bytes[i] = 32;
            }
        }
    }

    /**
     * Reads a signed 16-bit value whose sign bit is the top bit of the second byte. When that bit
     * is set, 65536 is subtracted, so an unsigned 65535 becomes -1 and 32768 becomes -32768.
     */
    private int readInt(DataInputStream dataIn) throws IOException {
        dataIn.readFully(bytes, 0, 2);
        if (rawBytes != null)
            rawBytes.addElements(bytes, 0, 2);
        int i = ConversionUtil.joinToInt(bytes, 2);
        if ((bytes[1] & 0x80) != 0)
            i -= 65536;
        return i;
    }

    private static String describeAttribute(AtomAttribute attr, boolean showHeaders) {

        StringBuffer sb = new StringBuffer();
        sb.append((showHeaders ? "type: " : "") + attr.type + NEWLINE);
        sb.append((showHeaders ? "group: " : "") + attr.group + NEWLINE);
        sb.append((showHeaders ? "atom: " : "") + attr.atom + NEWLINE);
        sb.append((showHeaders ? "value: " : "") + attr.value + NEWLINE);
        return new String(sb);
    }

    static class Group {
        int id = 0;
        int undocData = 0;
        Atom[] atoms = null;
    }

    static class Atom {
        String type = null;
        int charge = 0;
        int implHCount = 0;
        int x = 0;
        int y = 0;
        Bond[] bonds = null;
        ArrayList attributes = null;

        static class Attribute {
            String name = null;
            int value;

            Attribute(String name, int value) {
                this.name = name;
                this.value = value;
            }
        }

        void addAttribute(String name, int value) {
            // The list is created on the first add.
            if (attributes == null) {
                attributes = new ArrayList();
            }
            attributes.add(new Attribute(name, value));
        }

        /**
         * Returns the first attribute with that name, in insertion order. -1 means absent, so a
         * stored value of -1 cannot be told apart from a missing one.
         */
        int getAttribute(String name) {
            if (attributes == null)
                return -1;
            for (Iterator it = attributes.iterator(); it.hasNext(); ) {
                Attribute attr = (Attribute) it.next();
                if (attr.name.equals(name)) {
                    return attr.value;
                }
            }
            return -1;
        }
    }

    static class Bond {
        int ligand = -1;
        int type = 0;
        int stereo = 0;
    }

    static class GroupConnection {
        int child = 0;
        int childAtom = 0;
        int parent = 0;
        int parentAtom = 0;

        @Override
        public String toString() {
            return "child: " + child + " childAtom: " + childAtom + " parent: " + parent + " parentAtom: " + parentAtom;
        }
    }

    static class PositionVariation {
        int[] atoms = null;
        int[] groups = null;
    }

    static class Moiety {
        int firstAtom = 0;
        int minCoefficient = 0;
        int maxCoefficient = 0;
    }

    static class AtomAttribute {
        String type = null;
        int group = 0;
        int atom = 0;
        int value = 0;

        @Override
        public String toString() {
            return VMNRecord.describeAttribute(this, true);
        }
    }

    /**
     * In the labelled form, atoms are numbered from 1 within their group.
     */
    private String describeGroup(Group group, boolean showHeaders) {

        StringBuffer sb = new StringBuffer();
        sb.append((showHeaders ? "ID: " : "") + group.id + NEWLINE);
        sb.append((showHeaders ? "undocData: " : "") + group.undocData + NEWLINE);
        sb.append((showHeaders ? "atomCount: " : "") + group.atoms.length + NEWLINE);
        sb.append(NEWLINE);

        int i = 0;
        for (Atom atom : group.atoms) {
            if (showHeaders) {
                sb.append("Atom: " + ++i + " in group: " + group.id + NEWLINE);
            }
            sb.append(describeAtom(atom, showHeaders) + NEWLINE);
        }
        return new String(sb);
    }

    private String describeAtom(Atom atom, boolean showHeaders) {

        StringBuffer sb = new StringBuffer();
        sb.append((showHeaders ? "type: " : "") + atom.type + NEWLINE);
        sb.append((showHeaders ? "charge: " : "") + atom.charge + NEWLINE);
        sb.append((showHeaders ? "implHCount: " : "") + atom.implHCount + NEWLINE);
        sb.append((showHeaders ? "X: " : "") + atom.x + NEWLINE);
        sb.append((showHeaders ? "Y: " : "") + atom.y + NEWLINE);
        sb.append((showHeaders ? "bondCount: " : "") + atom.bonds.length + NEWLINE);
        sb.append(NEWLINE);

        for (Bond bond : atom.bonds) {
            sb.append(describeBond(bond, showHeaders) + NEWLINE);
        }
        return new String(sb);
    }

    private String describeBond(Bond bond, boolean showHeaders) {

        StringBuffer sb = new StringBuffer();
        sb.append((showHeaders ? "ligand: " : "") + bond.ligand + NEWLINE);
        sb.append((showHeaders ? "type: " : "") + bond.type + NEWLINE);
        sb.append((showHeaders ? "stereo: " : "") + bond.stereo + NEWLINE);
        return new String(sb);
    }

    private String describePositionVariation(PositionVariation pVar, boolean showHeaders) {

        StringBuffer sb = new StringBuffer();
        sb.append((showHeaders ? "atomCount: " : "") + pVar.atoms.length + NEWLINE);
        sb.append((showHeaders ? "atoms: " : "") + NEWLINE);
        for (int atomIndex : pVar.atoms) {
            sb.append(atomIndex + " ");
        }
        sb.append((showHeaders ? "groupCount: " : "") + pVar.groups.length + NEWLINE);
        sb.append((showHeaders ? "groups: " : "") + NEWLINE);
        for (int groupIndex : pVar.groups) {
            sb.append(groupIndex + " ");
        }
        return new String(sb);
    }

    private String describeMoiety(Moiety moiety, boolean showHeaders) {

        StringBuffer sb = new StringBuffer();
        sb.append((showHeaders ? "firstAtom: " : "") + moiety.firstAtom + NEWLINE);
        sb.append((showHeaders ? "minCoefficient: " : "") + moiety.minCoefficient + NEWLINE);
        sb.append((showHeaders ? "maxCoefficient: " : "") + moiety.maxCoefficient + NEWLINE);
        return new String(sb);
    }

    /**
     * getString gives the values alone; toString gives the same layout with labels.
     */
    public String getString() {
        return describe(false);
    }

    @Override
    public String toString() {
        return describe(true);
    }

    /**
     * Needs a parsed record: after the no-argument constructor the section arrays are still null,
     * and iterating them throws NullPointerException.
     */
    private String describe(boolean showHeaders) {
        StringBuffer sb = new StringBuffer();
        sb.append((showHeaders ? "elementCount: " : "") + elementCount + NEWLINE);
        sb.append((showHeaders ? "userID: " : "") + userID + NEWLINE);
        sb.append((showHeaders ? "molID: " : "") + molID + NEWLINE);
        sb.append((showHeaders ? "molFormula: " : "") + molFormula + NEWLINE);
        sb.append((showHeaders ? "fileSegment: " : "") + fileSegment + NEWLINE);
        sb.append((showHeaders ? "formulaType: " : "") + formulaType + NEWLINE);
        sb.append((showHeaders ? "associatedStructureCount: " : "") + associatedStructureCount + NEWLINE);
        sb.append((showHeaders ? "replacementFlag: " : "") + replacementFlag + NEWLINE);
        sb.append((showHeaders ? "groupCount: " : "") + groupCount + NEWLINE);
        sb.append(NEWLINE);
        if (showHeaders)
            sb.append("Groups:" + NEWLINE);
        for (Group group : groups) {
            sb.append(describeGroup(group, showHeaders) + NEWLINE);
        }
        sb.append(NEWLINE);
        sb.append((showHeaders ? "groupConnectionCount: " : "") + groupConnections.length + NEWLINE);
        if (showHeaders) {
            sb.append("Child" + TAB + "ChNode" + TAB + "Parent" + TAB + "PNode" + NEWLINE);
        }
        for (GroupConnection gc : groupConnections) {
            // Each connection is printed as one tab-separated row, in the column order of the
            // header row printed above when labels are on.
            sb.append("" + gc.child + TAB + gc.childAtom + TAB + gc.parent + TAB + gc.parentAtom + NEWLINE);
        }
        sb.append(NEWLINE);
        sb.append((showHeaders ? "posvarCount: " : "") + positionVariations.length + NEWLINE);
        if (showHeaders)
            sb.append("Position variations:" + NEWLINE);
        for (PositionVariation pv : positionVariations) {
            sb.append(describePositionVariation(pv, showHeaders) + NEWLINE);
        }
        sb.append(NEWLINE);
        sb.append((showHeaders ? "moietyCount: " : "") + moieties.length + NEWLINE);
        if (showHeaders)
            sb.append("Moieties:" + NEWLINE);
        for (Moiety m : moieties) {
            sb.append(describeMoiety(m, showHeaders) + NEWLINE);
        }
        sb.append(NEWLINE);
        sb.append((showHeaders ? "attributeCount: " : "") + atomAttributes.length + NEWLINE);
        if (showHeaders)
            sb.append("Attributes:" + NEWLINE);
        for (AtomAttribute aa : atomAttributes) {
            sb.append(describeAttribute(aa, showHeaders) + NEWLINE);
        }
        sb.append(NEWLINE);
        return new String(sb);
    }

}
