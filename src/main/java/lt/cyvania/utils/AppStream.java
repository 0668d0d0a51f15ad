package lt.cyvania.utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Helper methods for stream handling
 */
public class AppStream {

    protected static final String TAG = AppStream.class.getSimpleName();
    protected static final int BUFFER_SIZE = 1024;

    /**
     * Copies contents of the given InputStream into an OutputStream.
     *
     * @param in  The given InputStream
     * @param out The OutputStream where the contents of in has to be copied
     *            to
     */
    public static void copy(InputStream in,
                            OutputStream out) throws IOException {
        // Copies in 1024-byte chunks until read returns -1. Any exception stops the copy early, is
        // logged and passed on. Neither stream is flushed or closed here, because the caller owns both.
        try {
            byte b[] = new byte[BUFFER_SIZE];
            int read;
            while ((read = in.read(b, 0, BUFFER_SIZE)) != -1) {
                out.write(b, 0, read);
            }
        } catch (Exception ex) {
            AppLog.e(ex);
            throw ex;
        }
    }
}
