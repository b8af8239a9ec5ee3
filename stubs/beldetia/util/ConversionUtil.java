/*
 * Stand-in for the host toolkit's ConversionUtil: little-endian integers in byte arrays.
 */
package beldetia.util;

public class ConversionUtil {

    /** @return the unsigned little-endian integer of the first n bytes */
    public static int joinToInt(byte[] bytes, int n) {
        int value = 0;
        for (int i = n - 1; i >= 0; i--) {
            value = (value << 8) | (bytes[i] & 0xff);
        }
        return value;
    }

    /**
     * Writes the value's bytes, little-endian, up to its highest non-zero byte.
     * @return the number of bytes written
     */
    public static int joinToBytes(byte[] bytes, int value) {
        int n = 0;
        for (int v = value; v != 0; v >>>= 8) {
            bytes[n++] = (byte) v;
        }
        return n;
    }
}
