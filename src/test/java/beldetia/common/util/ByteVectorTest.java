/*
 * Tests ByteVector.setSize: removing index 1 of {7,8,9}, then growing back to size 3, must give
 * {7,9,0}.
 */
package beldetia.common.util;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

class ByteVectorTest {

    @Test
    void setSizeZeroesElementsBetweenOldAndNewSize() {
        ByteVector v = new ByteVector(new byte[] {7, 8, 9});
        v.removeElementAt(1);
        v.setSize(3);
        assertArrayEquals(new byte[] {7, 9, 0}, v.toArray());
    }
}
