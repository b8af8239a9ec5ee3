/*
 * Stand-in for the host toolkit's AbstractMRecordReader: the base of a record reader over
 * an input stream; endRecord(true) says that the input holds no more records and closes it.
 */
package beldetia.marvin.io.formats;

import beldetia.formats.MolInputStream;
import beldetia.marvin.io.MRecordReader;

import java.io.IOException;
import java.io.InputStream;

public abstract class AbstractMRecordReader implements MRecordReader {
    private final MolInputStream input;

    protected AbstractMRecordReader(InputStream in, String path) {
        input = new MolInputStream(in, null, path);
    }

    protected MolInputStream getMolInputStream() {
        return input;
    }

    protected void endRecord(boolean last) throws IOException {
        if (last) {
            input.close();
        }
    }
}
