package cfca.sadk.util;

import cfca.sadk.lib.crypto.JCrypto;

import java.security.PrivateKey;

import org.bouncycastle.openssl.jcajce.JcaPEMKeyConverter;
import org.bouncycastle.openssl.jcajce.JceOpenSSLPKCS8DecryptorProviderBuilder;
import org.bouncycastle.pkcs.PKCS8EncryptedPrivateKeyInfo;

/**
 * Stand-in for the certificate toolkit's KeyUtil, which no registry serves; the toolkit's own jar
 * takes its place in use.
 */
public class KeyUtil {

    /**
     * @throws org.bouncycastle.pkcs.PKCSException when the password is wrong
     */
    public static PrivateKey getPrivateKeyFromSM2(String sm2FilePath, String password) throws Exception {
        PKCS8EncryptedPrivateKeyInfo info = CertUtil.readPemObject(sm2FilePath, PKCS8EncryptedPrivateKeyInfo.class);
        return new JcaPEMKeyConverter().setProvider(JCrypto.PROVIDER).getPrivateKey(info.decryptPrivateKeyInfo(
                new JceOpenSSLPKCS8DecryptorProviderBuilder().setProvider(JCrypto.PROVIDER).build(password.toCharArray())));
    }
}
