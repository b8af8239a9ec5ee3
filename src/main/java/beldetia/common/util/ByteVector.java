package beldetia.common.util;

import java.io.Serializable;
import java.util.NoSuchElementException;

/**
 * <p>Vector implementation which store its
 * elements in array of <code>byte</code>s
 *
 */
public final class ByteVector implements Serializable, Cloneable
{
    /**
     * Only the first elementCount bytes are live. Bytes past that point can hold leftovers from
     * removals or size changes.
     */
    public byte[] elementData;
    protected int elementCount;
    /**
     * When positive, the array grows by this fixed step. Otherwise it grows to one and a half
     * times its length plus one.
     */
    protected int capacityIncrement;
    /**
     * A value of zero or less turns off the cap applied in grow.
     */
    private int expectedSize = 0;

    public ByteVector(int cap, int inc) {
        elementData = new byte[cap];
        capacityIncrement = inc;
    }

    public ByteVector(int cap) {
        this(cap, 0);
    }

    public ByteVector() {
        this(10);
    }

    /**
     * Capacity equals vals.length exactly, so the first added element forces a grow.
     */
    public ByteVector(byte[] vals) {
        this(vals.length);
        System.arraycopy(vals, 0, elementData, 0, vals.length);
        elementCount = vals.length;
    }

    /**
     * Copies the elements of this vector into the provided <b>val</b> array.
     */
    public final void copyInto(byte[] val) {
        // The val array must hold at least size() bytes. Its bytes beyond that are left untouched.
        int j = elementCount;
        while ( j-- > 0) {
            val[j] = elementData[j];
        }
    }

    /**
     * Returns the elements contained in this vector in <b>byte</b> array form.
     */
    public final byte[] toArray() {
        byte[] rval = new byte[elementCount];
        copyInto(rval);
        return rval;
    }

    /**
     * Trims the vector to have no spare capacity.
     */
    public final void trimToSize() {
        // Once trimmed, capacity equals size, so the next add always reallocates.
        int oldCapacity = elementData.length;
        if (elementCount < oldCapacity) {
            byte [] oldData = elementData;
            elementData = new byte[elementCount];
            System.arraycopy(oldData, 0, elementData, 0, elementCount);
        }
    }

    /**
     * Ensures that the vector can hold at least <b>minCapacity</b> elements
     * without expanding.
     */
    public final void ensureCapacity(final int minCapacity) {
        if (minCapacity > elementData.length) {
            grow(minCapacity);
        }
    }

    /**
     * This only affects later reallocations. Space already allocated is not trimmed to this size.
     */
    public void setExpectedSize(int exp_size) {
        expectedSize = exp_size;
    }

    private void grow(final int minCapacity) {
        int oldCapacity = elementData.length;
        byte[] oldData = this.elementData;
        // For example, a capacity of 10 with no increment becomes 16, and with an increment of 5
        // it becomes 15. A capacity of 0 becomes 1.
        int newCapacity = (capacityIncrement > 0)
                ? (oldCapacity + capacityIncrement)
                : ((oldCapacity * 3) / 2 + 1);
        // A single bulk request can need more than one growth step, so the requested size wins.
        if (newCapacity < minCapacity) {
            newCapacity = minCapacity;
        }
        // do not grow past the expected size if it is enough
        if (expectedSize > 0 &&
                newCapacity > expectedSize && minCapacity <= expectedSize) {
            // For example, with capacity 10, expectedSize 12 and minCapacity 11, the new capacity
            // is 12 instead of 16.
            newCapacity = expectedSize;
        }
        
        elementData = new byte[newCapacity];
        // Only live elements are copied, so the new array is zero past elementCount.
        System.arraycopy(oldData, 0, elementData, 0, elementCount);
    }

    /**
     * Sets the number of elements in this vector.
     * If the <code>newSize</code> > <code>size()</code>, create a bigger <code>elementData</code>.
     * Sets all elements between <code>newSize</code> and old <code>size()</code> to zero
     * @param newSize int
     */
    public final void setSize(final int newSize) {
        // On the grow path the new array is already zero past the old size, so no explicit
        // clearing is needed. Otherwise the loop zeroes the slots between the old and new size,
        // whichever way the size moved.
        if (newSize > elementCount && newSize > elementData.length)
            grow(newSize);
        else {
            for (int i = Math.min(newSize, elementCount); i < Math.max(newSize, elementCount); i++)
                elementData[i] = 0;
        }
        elementCount = newSize;
    }

    /**
     * Sets the number of elements in this vector without filling with zeros
     * If the <code>newSize</code> > <code>size()</code>, create a bigger <code>elementData</code>.
     * Element contents between <code>newSize</code> and old <code>size()</code> will be lost!!
     * @param newSize int
     */
    public final void changeSize(final int newSize) {
        // When growing within the current capacity, stale bytes left by earlier removals become
        // visible again as elements.
        if (newSize > elementCount && newSize > elementData.length)
            grow(newSize);

        elementCount = newSize;
    }

    /**
     * Returns the capacity of this vector.
     */
    public final int capacity() {
        return elementData.length;
    }

    /**
     * Returns the number of components in this vector.
     */
    public final int size() {
        return elementCount;
    }

    /**
     * Tests if this vector has no components.
     */
    public final boolean isEmpty() {
        return elementCount == 0;
    }

    /**
     * Tests if the specified <code>byte</code> is a component of this vector.
     * @param elem a <code>byte</code> value to test if it is a component.
     * @return <code>true</code> if and only if the specified <b>elem</b> argument
     * is equal to some component of this vector; <code>false</code> otherwise.
     * @see #indexOf(byte)
     * @see #indexOf(byte,int)
     */
    public final boolean contains(final byte elem) {
        return indexOf(elem, 0) >= 0;
    }

    /**
     * Searches for the first occurence of the given argument,
     * testing for <b>equality</b> using the <code>==</code>
     * operator.
     * @param   elem   a <code>byte</code> object.
     * @return  the index of the first occurrence of the argument in this vector;
     * returns  <code>-1</code> if the object is not found.
     */
    public final int indexOf(final byte elem) {
        return indexOf(elem, 0);
    }
    
    /**
     * Searches for the first occurence of the given argument, beginning
     * the search at <code>index</code>, and testing for <b>equality</b> using
     * the <code>==</code> operator. 
     * @param   elem   a <code>byte</code> object.
     * @param   index  the non-negative index to start searching from.
     * @return  the index of the first occurrence of the object argument in
     * this vector at position <code>index</code> or later in the vector;
     * returns <code>-1</code> if the object is not found.
     */
    public final int indexOf(final byte elem, final int index) {
        for (int i = index; i < elementCount; i++) {
            if (elem == elementData[i]) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Returns the index of the last occurrence of the specified object in
     * this vector.
     * @param   elem   a <code>byte</code> object.
     * @return  the index of the last occurrence of the specified object in
     * this vector; returns <code>-1</code> if the object is not found.
     */
    public final int lastIndexOf(final byte elem) {
        // On an empty vector the start index is -1, so the loop does not run and -1 is returned.
        return lastIndexOf(elem, elementCount - 1);
    }        

    /**
     * Searches backwards for the specified object, starting from the specified
     * index, and returns an index to it.
     * @param   elem   a <code>byte</code> object.
     * @param   index  the first index to search backwards from.
     * @return  the index of the last occurrence of the specified object in this
     * vector at position less than or equal to <code>index</code> in the vector;
     * <code>-1</code> if the object is not found.
     */
    public final int lastIndexOf(final byte elem, final int index) {
        for (int i = index; i >= 0; i--) {
            if (elem == elementData[i]) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Returns the component at the specified <code>index</code>.
     * @exception  ArrayIndexOutOfBoundsException  if an invalid index
     * was given.
     */
    public final byte elementAt(final int index) {
        // Only the upper bound is checked here. A negative index fails on the array access and is
        // rethrown with its own message.
        if (index >= elementCount) {
            throw new ArrayIndexOutOfBoundsException(index
                    + " >= " + elementCount);
        }
        try {
            return elementData[index];
        } catch (ArrayIndexOutOfBoundsException e) {
            throw new ArrayIndexOutOfBoundsException(index+" < 0");
        }
    }

    /**
     * Returns the first component of this vector.
     * @exception  NoSuchElementException  if this vector has no components.
     */
    public final byte firstElement() {
        if (elementCount == 0) {
            throw new NoSuchElementException();
        }
        return elementData[0];
    }

    /**
     * Returns the last component of the vector.
     * @exception  NoSuchElementException  if vector is empty
     */
    public final byte lastElement() {
        if (elementCount == 0) {
            throw new NoSuchElementException();
        }
        return elementData[elementCount - 1];
    }

    /**
     * Sets the component at the specified <code>index</code> of this
     * vector to be the specified object. The previous component at that
     * position is discarded.
     * <p>The index must be a value greater than or equal to <code>0</code>
     * and less than the current size of the vector.
     * @param   obj   what the component is to be set to.
     * @param   index  the specified index.
     * @exception  ArrayIndexOutOfBoundsException  if the specified
     * <code>index</code> argument was not a valid index in this vector.
     */
    public final void setElementAt(final byte obj, final int index) {
        // A negative index is rejected by the array access itself.
        if (index >= elementCount) {
            throw new ArrayIndexOutOfBoundsException(index + " >= " +
                    elementCount);
        }
        elementData[index] = obj;
    }

    /**
     * Deletes the component at the specified <code>index</code> given.  Each
     * component in this vector with an index greater or equal to the specified
     * <code>index</code> is shifted downward to have an index one smaller than
     * the value it had previously.
     * <p>The index must be a value greater than or equal to <code>0</code>
     * and less than the current size of the vector.
     * @exception  ArrayIndexOutOfBoundsException  Thrown if an invalid index
     * is given.
     */
    public final void removeElementAt(final int index) {
        if (index >= elementCount) {
            throw new ArrayIndexOutOfBoundsException(index + " >= " +
                    elementCount);
        } else if (index < 0) {
            throw new ArrayIndexOutOfBoundsException(index);
        }
        // This is the number of elements after index. It is zero when the last element is removed,
        // and then nothing is shifted.
        int j = elementCount - index - 1;
        if (j > 0) {
            System.arraycopy(elementData, index + 1, elementData, index, j);
        }
        // The old last byte stays in the array but is no longer counted.
        elementCount--;
    }

    /**
     * Inserts the given element to the specified index/ Each component in this
     * vector with an index greater or equal to the specified <code>index</code>
     * is shifted upward to have an index one greater than the value it had
     * previously.
     * <p>The index must be a value greater than or equal to <code>0</code>
     * and less than or equal to the current size of the vector.
     * @exception  ArrayIndexOutOfBoundsException  if the index was invalid.
     */
    public final void insertElementAt(final byte elem, final int index) {
        int newElCnt = elementCount + 1;
        // An index equal to the current size is accepted and appends the element.
        if (index >= newElCnt) {
            throw new ArrayIndexOutOfBoundsException(index + " > " +
                    elementCount);
        }
        if (newElCnt > elementData.length) {
            grow(newElCnt);
        }
        // The array must be large enough first, because the shift writes one slot past the old
        // size.
        System.arraycopy(elementData, index, elementData, index + 1,
                elementCount - index);
        elementData[index] = elem;
        elementCount++;
    }

    /**
     * Adds the given element as the last component of this vector,
     * increasing the size of the vector by one.
     */
    public final void addElement(final byte newElement) {
        int newElCnt = elementCount + 1;

        if (newElCnt > elementData.length) {
            grow(newElCnt);
        }
        elementData[elementCount++] = newElement;
    }
    
    /**
     * Adds the given set of elements to the vector, increasing
     * the size of the vector to <tt>[this].size()+elems.length</tt>.
     */
    public final void addElements(final byte[] elems) {
        addElements(elems, 0, elems.length);
    }

    /**
     * Adds the given set of elements to the vector, increasing
     * the size of the vector to <tt>[this].size()+length</tt>
     * starting at the offset of the given elems.
     */
    public final void addElements(final byte[] elems, final int off, int length) {
        // Check for bad copy elements
        length = Math.min(off + length, elems.length) - off;
        int newElCnt = length + elementCount;
        ensureCapacity(newElCnt);
        System.arraycopy(elems, off, elementData, elementCount, length);
        elementCount = newElCnt;        
    }

    /**
     * Removes the first occurrence of the argument from this vector.
     * If the object is found in this vector, each component in the vector
     * with an index greater or equal to the object's index is shifted downward
     * to have an index one smaller than the value it had previously.
     * @return <code>true</code> if the argument was a component of this
     * vector; <code>false</code> otherwise.
     */
    public final boolean removeElement(final byte elem) {
        int i = indexOf(elem);
        if (i >= 0) {
            removeElementAt(i);
            return true;
        }
        return false;
    }

    /**
     * Removes all components from this vector and sets its size to zero.
     */
    public final void removeAllElements() {
        // Only the count is reset. Capacity and old bytes are kept.
        elementCount = 0;
    }

    /**
     * Returns a clone of this vector. 
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        // super.clone copies capacityIncrement and expectedSize.
        ByteVector v = (ByteVector) super.clone();
        // The clone gets its own array with no spare capacity, so writes to one vector do not show
        // in the other.
        v.elementData = new byte[elementCount];
        System.arraycopy(elementData, 0, v.elementData, 0, elementCount);
        return v;
    }

    /**
     * Adds the given set of elements to the vector, increasing
     * the size of the vector to <tt>[this].size()+elems.size()</tt>.
     * Returns true if the vector was modified, otherwise false.
     */
    public boolean addAll(ByteVector elems) {
        if ( elems == null || elems.isEmpty() )
            return false;
        // Passing elems.elementCount copies only its live bytes and ignores its spare capacity.
        addElements(elems.elementData, 0, elems.elementCount);
        return true;
    }

}
