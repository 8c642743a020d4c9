/*
 * Symmetric ECB encryption with PKCS5 padding over UTF-8 text, returning Base64 cipher text. The
 * key's UTF-8 bytes are the raw key, so a 16-character ASCII key gives AES-128. The public pair
 * fixes AES with the default provider; the package-private pair takes the algorithm name and a
 * provider, which SM4Util passes.
 */
package cpcn.institution.tools.util;

import java.security.Provider;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/ECB/PKCS5Padding加解密，密钥为16位文本的字节，密文为Base64文本（数字信封算法标识01）
 */
public class Aes128Util {

    public static String encrypt(String plainText, String key) throws Exception {
        return encrypt(plainText, key, "AES", null);
    }

    public static String decrypt(String cipherText, String key) throws Exception {
        return decrypt(cipherText, key, "AES", null);
    }

    /**
     * ECB模式加密，SM4Util也使用；provider为null时使用默认提供者
     */
    static String encrypt(String plainText, String key, String algorithm, Provider provider) throws Exception {
        // Padding fills whole 16-byte blocks: 5 bytes of text become one block, which is 24 Base64
        // characters; exactly 16 bytes become two blocks.
        byte[] cipherBytes = cipher(Cipher.ENCRYPT_MODE, key, algorithm, provider).doFinal(plainText.getBytes("UTF-8"));
        return new String(Base64.encode(cipherBytes), "UTF-8");
    }

    static String decrypt(String cipherText, String key, String algorithm, Provider provider) throws Exception {
        byte[] plainBytes = cipher(Cipher.DECRYPT_MODE, key, algorithm, provider).doFinal(Base64.decode(cipherText));
        return new String(plainBytes, "UTF-8");
    }

    private static Cipher cipher(int mode, String key, String algorithm, Provider provider) throws Exception {
        String transformation = algorithm + "/ECB/PKCS5Padding";
        Cipher cipher = provider == null ? Cipher.getInstance(transformation) : Cipher.getInstance(transformation, provider);
        // The key length is not checked here; a key whose UTF-8 bytes are not a valid length for
        // the algorithm makes init throw, and a multi-byte character changes that byte count.
        cipher.init(mode, new SecretKeySpec(key.getBytes("UTF-8"), algorithm));
        return cipher;
    }
}
