/*
 * Stand-in for the host toolkit's MRecordReader: a reader of molecule file records.
 */
package beldetia.marvin.io;

public interface MRecordReader {

    /** A place in a file, for error messages. */
    class Position {
        private final int line;
        private final int column;

        public Position(int line, int column) {
            this.line = line;
            this.column = column;
        }

        @Override
        public String toString() {
            return "line " + line + ", column " + column;
        }
    }
}
