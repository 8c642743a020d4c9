/*
 * Reads an input stream to its end into one byte array, chunk by chunk; the stream is not closed,
 * so it stays the caller's to close.
 */
package cpcn.institution.tools.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class IoUtil {

    /**
     * 读取输入流直到结束，返回全部字节
     */
    public static byte[] read(InputStream in, int bufferSize) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // bufferSize sets only the chunk size and must be at least 1; it does not limit the total
        // number of bytes read.
        byte[] buffer = new byte[bufferSize];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
