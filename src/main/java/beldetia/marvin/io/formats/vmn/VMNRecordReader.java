/*
 * Reads the single record a VMN input holds: the first nextRecord or skipRecord call parses it,
 * and every later call returns null.
 */
package beldetia.marvin.io.formats.vmn;

import beldetia.marvin.io.MRecord;
import beldetia.marvin.io.MRecordParseException;
import beldetia.marvin.io.formats.AbstractMRecordReader;

import java.io.IOException;
import java.io.InputStream;

public class VMNRecordReader extends AbstractMRecordReader {

    // a VMN input holds a single record
    private boolean available = true;

    public VMNRecordReader(InputStream in, String path) throws IOException {
        super(in, path);
    }

    public MRecord nextRecord() throws MRecordParseException, IOException {
        return readRecord(false);
    }

    public MRecord skipRecord() throws MRecordParseException, IOException {
        return readRecord(true);
    }

    /**
     * The finally block marks the input used even when parsing throws, so a failed record is not
     * retried, and endRecord runs either way.
     */
    private MRecord readRecord(boolean skip) throws MRecordParseException, IOException {
        if (!available)
            return null;
        MRecord mr = null;
        try {
            mr = new VMNRecord(getMolInputStream(), skip);
        } finally {
            endRecord(true);
            available = false;
        }
        return mr;
    }
}
