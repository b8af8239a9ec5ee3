/*
 * Stand-in for the host toolkit's MRecord: one record of a molecule file, with its place
 * in the file, its properties and its raw bytes.
 */
package beldetia.marvin.io;

import beldetia.struc.MPropertyContainer;

public class MRecord {
    protected long fileStartPosition;
    protected long fileEndPosition;
    protected MPropertyContainer properties;
    private byte[] molBytes;

    public byte[] getMolBytes() {
        return molBytes;
    }

    public void setMolBytes(byte[] bytes) {
        molBytes = bytes;
    }
}
