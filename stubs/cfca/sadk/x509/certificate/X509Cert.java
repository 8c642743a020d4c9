package cfca.sadk.x509.certificate;

import cfca.sadk.lib.crypto.JCrypto;

import java.io.InputStream;
import java.math.BigInteger;
import java.security.PublicKey;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

/**
 * Stand-in for the certificate toolkit's X509Cert, which no registry serves; the toolkit's own jar
 * takes its place in use. An X.509 certificate (SM2 or other), read by BouncyCastle.
 */
public class X509Cert {

    private final X509Certificate certificate;

    /**
     * @param in a DER or PEM certificate
     */
    public X509Cert(InputStream in) throws CertificateException {
        certificate = (X509Certificate) CertificateFactory.getInstance("X.509", JCrypto.PROVIDER).generateCertificate(in);
    }

    public BigInteger getSerialNumber() {
        return certificate.getSerialNumber();
    }

    /**
     * @return the serial number in upper-case hex
     */
    public String getStringSerialNumber() {
        return certificate.getSerialNumber().toString(16).toUpperCase();
    }

    public String getSignatureAlgName() {
        return certificate.getSigAlgName();
    }

    public PublicKey getPublicKey() {
        return certificate.getPublicKey();
    }

    public byte[] getEncoded() throws CertificateEncodingException {
        return certificate.getEncoded();
    }
}
