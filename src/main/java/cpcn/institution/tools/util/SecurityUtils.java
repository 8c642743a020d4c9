/*
 * Decrypts Base64 DESede/ECB/PKCS5Padding cipher text from configuration entries into UTF-8 text,
 * under one key fixed in the class.
 */
package cpcn.institution.tools.util;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 配置文件加密项的3DES解密
 */
public class SecurityUtils {

    /**
     * 3DES密钥，24字节
     */
    private static final String DES3_KEY = "cpcn.institution.tools.k";

    /**
     * @param cipherText DESede/ECB/PKCS5Padding密文的Base64文本
     * @return UTF-8明文
     */
    public static String DES3_Decrypt(String cipherText) throws Exception {
        Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
        // The key text is 24 ASCII characters, the 24 bytes DESede needs. A wrong key or input
        // that was never encrypted fails the padding check and throws.
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(DES3_KEY.getBytes("UTF-8"), "DESede"));
        return new String(cipher.doFinal(Base64.decode(cipherText)), "UTF-8");
    }
}
