package cfca.sadk.util;

import cfca.sadk.x509.certificate.X509Cert;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.openssl.PEMParser;

/**
 * Stand-in for the certificate toolkit's CertUtil, which no registry serves; the toolkit's own jar
 * takes its place in use. Here an .sm2 file is a PEM file that holds the certificate and its
 * password-encrypted PKCS#8 private key (see the README).
 */
public class CertUtil {

    public static X509Cert getCertFromSM2(String sm2FilePath) throws Exception {
        X509CertificateHolder holder = readPemObject(sm2FilePath, X509CertificateHolder.class);
        return new X509Cert(new ByteArrayInputStream(holder.getEncoded()));
    }

    /**
     * @return the first object of the given type in the PEM file
     * @throws IOException when the file holds none
     */
    static <T> T readPemObject(String path, Class<T> type) throws IOException {
        PEMParser parser = new PEMParser(new InputStreamReader(new FileInputStream(path), "US-ASCII"));
        try {
            Object object;
            while ((object = parser.readObject()) != null) {
                if (type.isInstance(object)) {
                    return type.cast(object);
                }
            }
        } finally {
            parser.close();
        }
        throw new IOException(path + " holds no " + type.getSimpleName());
    }
}
