/*
 * Wraps java.util.Base64's basic encoder and decoder, which write no line breaks and reject
 * characters outside the standard alphabet with IllegalArgumentException.
 */
package cpcn.institution.tools.util;

import java.io.UnsupportedEncodingException;

/**
 * 标准Base64编解码
 */
public class Base64 {

    public static byte[] encode(byte[] data) {
        return java.util.Base64.getEncoder().encode(data);
    }

    public static byte[] decode(String data) {
        return java.util.Base64.getDecoder().decode(data);
    }

    /**
     * 解码后按charset转为文本
     */
    public static String decode(String data, String charset) throws UnsupportedEncodingException {
        return new String(decode(data), charset);
    }
}
