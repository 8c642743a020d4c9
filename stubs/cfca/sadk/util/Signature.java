package cfca.sadk.util;

import cfca.sadk.lib.crypto.JCrypto;
import cfca.sadk.lib.crypto.Session;
import cfca.sadk.x509.certificate.X509Cert;

import java.security.PrivateKey;
import java.security.PublicKey;
import java.util.Collection;
import java.util.Collections;

import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cms.CMSException;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;

/**
 * Stand-in for the certificate toolkit's Signature, which no registry serves; the toolkit's own
 * jar takes its place in use. PKCS#1 (raw) and detached PKCS#7 signatures made by BouncyCastle.
 */
public class Signature {

    /**
     * The JCA name of an algorithm given by its toolkit name.
     */
    private static String jcaName(String algorithm) {
        return "sm3WithSM2Encryption".equalsIgnoreCase(algorithm) ? "SM3withSM2" : algorithm;
    }

    /**
     * @return Base64 of the raw signature
     */
    public String p1SignMessage(String algorithm, byte[] data, PrivateKey privateKey, Session session) throws Exception {
        java.security.Signature signature = java.security.Signature.getInstance(jcaName(algorithm), JCrypto.PROVIDER);
        signature.initSign(privateKey);
        signature.update(data);
        return java.util.Base64.getEncoder().encodeToString(signature.sign());
    }

    public boolean p1VerifyMessage(String algorithm, byte[] data, byte[] signatureBytes, PublicKey publicKey, Session session) throws Exception {
        java.security.Signature signature = java.security.Signature.getInstance(jcaName(algorithm), JCrypto.PROVIDER);
        signature.initVerify(publicKey);
        signature.update(data);
        return signature.verify(signatureBytes);
    }

    /**
     * @return Base64 of a detached PKCS#7 SignedData that carries the certificate
     */
    public String p7SignMessageDetach(String algorithm, byte[] data, PrivateKey privateKey, X509Cert cert, Session session) throws Exception {
        X509CertificateHolder certHolder = new X509CertificateHolder(cert.getEncoded());
        CMSSignedDataGenerator generator = new CMSSignedDataGenerator();
        generator.addSignerInfoGenerator(new JcaSignerInfoGeneratorBuilder(
                new JcaDigestCalculatorProviderBuilder().setProvider(JCrypto.PROVIDER).build())
                .build(new JcaContentSignerBuilder(jcaName(algorithm)).setProvider(JCrypto.PROVIDER).build(privateKey), certHolder));
        generator.addCertificates(new JcaCertStore(Collections.singletonList(certHolder)));
        CMSSignedData signedData = generator.generate(new CMSProcessableByteArray(data), false);
        return java.util.Base64.getEncoder().encodeToString(signedData.getEncoded());
    }

    /**
     * Checks each signer of the DER SignedData over data against the certificate that it carries.
     */
    public boolean p7VerifyMessageDetach(byte[] data, byte[] signature, Session session) throws Exception {
        CMSSignedData signedData = new CMSSignedData(new CMSProcessableByteArray(data), signature);
        Collection<SignerInformation> signers = signedData.getSignerInfos().getSigners();
        if (signers.isEmpty()) {
            return false;
        }
        for (SignerInformation signer : signers) {
            Collection<X509CertificateHolder> certs = signedData.getCertificates().getMatches(signer.getSID());
            if (certs.isEmpty()) {
                return false;
            }
            try {
                if (!signer.verify(new JcaSimpleSignerInfoVerifierBuilder().setProvider(JCrypto.PROVIDER)
                        .build(certs.iterator().next()))) {
                    return false;
                }
            } catch (CMSException e) {
                // the digest of data differs from the signed one
                return false;
            }
        }
        return true;
    }
}
