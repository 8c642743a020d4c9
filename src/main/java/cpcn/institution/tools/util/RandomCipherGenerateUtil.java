/*
 * Builds random lowercase hex text, drawing each character on its own from one shared
 * SecureRandom, so 16 characters carry 64 random bits.
 */
package cpcn.institution.tools.util;

import java.security.SecureRandom;

/**
 * 随机对称密钥生成
 */
public class RandomCipherGenerateUtil {

    private static final char[] HEX = "0123456789abcdef".toCharArray();

    private static final SecureRandom random = new SecureRandom();

    /**
     * @return 长度为length的随机十六进制文本
     */
    public static String randomHexString(int length) {
        // A length of zero gives an empty string; a negative length throws
        // NegativeArraySizeException.
        char[] chars = new char[length];
        for (int i = 0; i < length; i++) {
            chars[i] = HEX[random.nextInt(16)];
        }
        return new String(chars);
    }
}
