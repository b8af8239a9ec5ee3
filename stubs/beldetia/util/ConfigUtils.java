/*
 * Stand-in for the host toolkit's ConfigUtils: reads the whole text of a reader.
 */
package beldetia.util;

import java.io.BufferedReader;
import java.io.IOException;

public class ConfigUtils {

    /** Reads the reader to its end and closes it. */
    public static String getContent(BufferedReader reader) throws IOException {
        try (BufferedReader r = reader) {
            StringBuilder sb = new StringBuilder();
            char[] buf = new char[4096];
            for (int n = r.read(buf); n >= 0; n = r.read(buf)) {
                sb.append(buf, 0, n);
            }
            return sb.toString();
        }
    }
}
