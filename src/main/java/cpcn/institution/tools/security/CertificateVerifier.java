/*
 * Checks signatures against one X.509 certificate and encrypts with that certificate's public key,
 * which is the only state and is set in the constructor. The string verify turns its input into
 * bytes and hands off to the byte verify. Symmetric encryption goes to Aes128Util, and envelope
 * encryption goes to DigParameterMapHelper.
 */
package cpcn.institution.tools.security;

import cpcn.institution.tools.util.Aes128Util;
import cpcn.institution.tools.util.StringUtil;

import java.security.PublicKey;
import java.security.Signature;
import java.security.cert.X509Certificate;

/**
 * RSA verifier for one counterpart X.509 certificate. Its public key also encrypts the digital
 * envelope of a request (see DigParameterMapHelper).
 */
public class CertificateVerifier implements Verifier {

    private X509Certificate x509Certificate;

    public CertificateVerifier(X509Certificate x509Certificate) {
        this.x509Certificate = x509Certificate;
    }

    @Override
    public boolean verify(String message, String signature) throws Exception {
        // The message is encoded as UTF-8 and the signature arrives as hex, which is decoded
        // before the byte overload checks it.
        return verify(message.getBytes("UTF-8"), StringUtil.hex2bytes(signature));
    }

    @Override
    public boolean verify(byte[] message, byte[] signature) throws Exception {
        // Checks with the certificate's own signature algorithm, for example SHA256withRSA.
        Signature sig = Signature.getInstance(x509Certificate.getSigAlgName());
        // A fresh Signature per call keeps calls from sharing verifier state.
        sig.initVerify(getPublicKey());
        sig.update(message);
        return sig.verify(signature);
    }

    @Override
    public String symmetricEncrypt(String message, String symmetricCipher) throws Exception {
        return Aes128Util.encrypt(message, symmetricCipher);
    }

    @Override
    public String asymmetricEncrypt(byte[] digitalEnvelope) throws Exception {
        return DigParameterMapHelper.encryptByRSA(digitalEnvelope, getPublicKey());
    }

    @Override
    public String getSN() throws Exception {
        // Serial number as upper-case hex, so serial 255 gives "FF".
        return x509Certificate.getSerialNumber().toString(16).toUpperCase();
    }

    public PublicKey getPublicKey() {
        return x509Certificate.getPublicKey();
    }
}
