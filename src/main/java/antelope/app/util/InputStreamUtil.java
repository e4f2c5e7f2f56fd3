/*
 * Drains a stream into a UTF-8 string and closes it whether reading succeeds or fails, which makes
 * it the natural partner for the streams HttpConnection returns.
 */
package antelope.app.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class InputStreamUtil {

    /** 读出整个流（UTF-8）并关闭它。 */
    public static String toString(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) != -1; ) {
                out.write(buf, 0, n);
            }
            // Decoding happens once after all bytes are gathered, so a multi-byte character split
            // across two 4096-byte reads still decodes intact.
            return out.toString("UTF-8");
        } finally {
            // Runs on failure too, so the connection stream is released even when a read throws.
            in.close();
        }
    }
}
