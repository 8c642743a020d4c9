package cfca.sadk.util;

import cfca.sadk.algorithm.common.Mechanism;
import cfca.sadk.lib.crypto.JCrypto;
import cfca.sadk.lib.crypto.Session;

import java.security.Key;
import java.security.PrivateKey;
import java.security.PublicKey;

import javax.crypto.Cipher;

/**
 * Stand-in for the certificate toolkit's EncryptUtil, which no registry serves; the toolkit's own
 * jar takes its place in use. Asymmetric encryption with the mechanism's cipher (SM2).
 */
public class EncryptUtil {

    /**
     * @return the Base64 bytes of the cipher text
     */
    public static byte[] encrypt(Mechanism mechanism, PublicKey publicKey, byte[] data, Session session) throws Exception {
        return java.util.Base64.getEncoder().encode(cipher(mechanism, Cipher.ENCRYPT_MODE, publicKey).doFinal(data));
    }

    /**
     * @param base64Bytes the Base64 bytes of the cipher text
     * @return the plain bytes
     */
    public static byte[] decrypt(Mechanism mechanism, PrivateKey privateKey, byte[] base64Bytes, Session session) throws Exception {
        return cipher(mechanism, Cipher.DECRYPT_MODE, privateKey).doFinal(java.util.Base64.getDecoder().decode(base64Bytes));
    }

    private static Cipher cipher(Mechanism mechanism, int mode, Key key) throws Exception {
        Cipher cipher = Cipher.getInstance(mechanism.getMechanismType(), JCrypto.PROVIDER);
        cipher.init(mode, key);
        return cipher;
    }
}
