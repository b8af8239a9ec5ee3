/*
 * Stand-in for the host toolkit's IntVector: a growable list of ints.
 */
package beldetia.common.util;

import java.util.Arrays;

public class IntVector {
    private int[] data = new int[8];
    private int size;

    public void add(int value) {
        if (size == data.length) {
            data = Arrays.copyOf(data, size * 2);
        }
        data[size++] = value;
    }

    public int size() {
        return size;
    }

    public int get(int i) {
        if (i >= size) {
            throw new ArrayIndexOutOfBoundsException(i);
        }
        return data[i];
    }
}
