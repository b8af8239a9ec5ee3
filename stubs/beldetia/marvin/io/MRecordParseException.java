/*
 * Stand-in for the host toolkit's MRecordParseException: a record that could not be read.
 */
package beldetia.marvin.io;

public class MRecordParseException extends Exception {
    private final MRecordReader.Position position;

    public MRecordParseException(MRecordReader.Position position, String message, Throwable cause) {
        super(message, cause);
        this.position = position;
    }

    public MRecordReader.Position getPosition() {
        return position;
    }
}
