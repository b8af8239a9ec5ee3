/*
 * Stand-in for the host toolkit's MolInputStream: an input stream with a format name
 * (and a path for files) that reads lines, counts the bytes read and can go back to a mark.
 */
package beldetia.formats;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class MolInputStream extends InputStream {
    private final InputStream in;
    private final String format;
    private final String path;
    private long filePointer;
    private long markedPointer;

    public MolInputStream(InputStream in, String format) {
        this(in, format, null);
    }

    public MolInputStream(InputStream in, String format, String path) {
        this.in = new BufferedInputStream(in);
        this.format = format;
        this.path = path;
    }

    public String getFormat() {
        return format;
    }

    /** @return the path of the file read, null for other streams */
    public String getPath() {
        return path;
    }

    /** @return the number of bytes read */
    public long getFilePointer() {
        return filePointer;
    }

    @Override
    public int read() throws IOException {
        int b = in.read();
        if (b >= 0) {
            filePointer++;
        }
        return b;
    }

    @Override
    public int read(byte[] buf, int off, int len) throws IOException {
        int n = in.read(buf, off, len);
        if (n > 0) {
            filePointer += n;
        }
        return n;
    }

    @Override
    public synchronized void mark(int readLimit) {
        in.mark(readLimit);
        markedPointer = filePointer;
    }

    @Override
    public synchronized void reset() throws IOException {
        in.reset();
        filePointer = markedPointer;
    }

    @Override
    public int available() throws IOException {
        return in.available();
    }

    @Override
    public void close() throws IOException {
        in.close();
    }

    /** @return the next line without its line end, null at the end of the input */
    public String readLine() throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int b = read();
        if (b < 0) {
            return null;
        }
        while (b >= 0 && b != '\n') {
            if (b != '\r') {
                line.write(b);
            }
            b = read();
        }
        return line.toString("UTF-8");
    }
}
