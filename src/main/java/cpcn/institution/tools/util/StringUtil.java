/*
 * Converts bytes to uppercase hex, two digits per byte, and converts hex text back to bytes.
 */
package cpcn.institution.tools.util;

/**
 * 字节与十六进制文本互转
 */
public class StringUtil {

    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    public static String bytes2hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // The mask makes a negative byte give the right high digit: -1 (0xFF) shifted right
            // stays -1, masked it is 15, so the byte becomes "FF".
            sb.append(HEX[(b >> 4) & 0x0F]).append(HEX[b & 0x0F]);
        }
        return sb.toString();
    }

    public static byte[] hex2bytes(String hex) {
        // An odd last character is ignored, and a pair that is not hex throws
        // NumberFormatException. Either letter case is accepted: "ff" parses to 255 and the cast
        // gives -1.
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }
}
