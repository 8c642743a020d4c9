/*
 * SM4 in ECB mode with PKCS5 padding and Base64 cipher text, done by Aes128Util's generic routine
 * with the BouncyCastle provider kept here. The 16 UTF-8 bytes of the key make the 128-bit SM4
 * key.
 */
package cpcn.institution.tools.util;

import java.security.Provider;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * SM4/ECB/PKCS5Padding加解密，密钥为16位文本的字节，密文为Base64文本（数字信封算法标识02）
 */
public class SM4Util {

    /**
     * Passed straight to Cipher.getInstance, so it works without being registered in Security.
     */
    private static final Provider provider = new BouncyCastleProvider();

    public static String encrypt(String plainText, String key) throws Exception {
        return Aes128Util.encrypt(plainText, key, "SM4", provider);
    }

    public static String decrypt(String cipherText, String key) throws Exception {
        return Aes128Util.decrypt(cipherText, key, "SM4", provider);
    }
}
