/*
 * Checks the SM2 and RSA signing and envelope paths against fixed key files. test.sm2 serves both
 * as signer, with its password, and as the verifier's certificate; server.p12 gives an RSA
 * certificate and private key under the alias "server". The tests cover raw and PKCS#7 detached
 * signatures, envelopes opened by their algorithm code, responses routed by encrypt serial number
 * through SignatureFactory, and the request fields built by DigParameterMapHelper.
 * SignatureFactory registrations are static and outlive each test, so each test registers its own
 * institution ID.
 */
package cpcn.institution.tools.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import cfca.sadk.x509.certificate.X509Cert;

import com.alibaba.fastjson.JSON;

import cpcn.institution.tools.util.Aes128Util;
import cpcn.institution.tools.util.Base64;
import cpcn.institution.tools.util.DigitalEnvelopeUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;

import org.junit.BeforeClass;
import org.junit.Test;

public class SecurityJobsTest {

    /**
     * Opens both test.sm2 and server.p12, and HardwareConfigTest uses it as well.
     */
    static final String PASSWORD = "123456";
    /**
     * Chinese text and a full-width colon make the UTF-8 byte encoding matter for signing and
     * encryption.
     */
    static final String MESSAGE = "付款通知：100.00元 payment";

    static String sm2File;
    static SMSigner signer;
    static SMVerifier verifier;
    static CertificateVerifier rsaVerifier;
    static PrivateKey rsaKey;

    /**
     * Turns a classpath resource into a file path through its URI, so escaped characters such as
     * spaces come out right; the resource must be a plain file, not inside a jar.
     */
    static String resource(String name) throws Exception {
        return new File(SecurityJobsTest.class.getResource("/" + name).toURI()).getPath();
    }

    @BeforeClass
    public static void setUp() throws Exception {
        sm2File = resource("test.sm2");
        signer = new SMSigner(sm2File, PASSWORD);
        // The same SM2 file is read again as a certificate, so the verifier holds the public half
        // of the signer's key.
        InputStream in = new FileInputStream(sm2File);
        verifier = new SMVerifier(new X509Cert(in));
        in.close();

        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        in = new FileInputStream(resource("server.p12"));
        keyStore.load(in, PASSWORD.toCharArray());
        in.close();
        rsaVerifier = new CertificateVerifier((X509Certificate) keyStore.getCertificate("server"));
        rsaKey = (PrivateKey) keyStore.getKey("server", PASSWORD.toCharArray());
    }

    @Test
    public void sm2SignatureVerifiesOnlyForTheSignedMessage() throws Exception {
        String signature = signer.sign(MESSAGE);
        assertTrue(verifier.verify(MESSAGE, signature));
        // One appended character must make verification fail.
        assertFalse(verifier.verify(MESSAGE + ".", signature));
    }

    @Test
    public void p7DetachedSignatureVerifiesOnlyForTheSignedData() throws Exception {
        byte[] signature = signer.signByP7(MESSAGE.getBytes("UTF-8"));
        assertTrue(verifier.verifyByP7(MESSAGE.getBytes("UTF-8"), signature));
        assertFalse(verifier.verifyByP7("other".getBytes("UTF-8"), signature));
    }

    @Test
    public void envelopeOpensBySm4OrAesCodeAndUnknownCodeGivesEmpty() throws Exception {
        String key = signer.getSymmetricCipher();
        String sm4Envelope = verifier.asymmetricEncrypt(("02|" + key).getBytes("UTF-8"));
        assertEquals(MESSAGE, signer.decrypt(verifier.symmetricEncrypt(MESSAGE, key), sm4Envelope));
        // Given only the envelope, decrypt returns the envelope's own text, code and key together.
        assertEquals("02|" + key, signer.decrypt(sm4Envelope));

        String aesEnvelope = verifier.asymmetricEncrypt(("01|" + key).getBytes("UTF-8"));
        // Code 01 in the envelope makes the same key decrypt AES cipher text instead.
        assertEquals(MESSAGE, signer.decrypt(Aes128Util.encrypt(MESSAGE, key), aesEnvelope));

        String unknownEnvelope = verifier.asymmetricEncrypt(("09|" + key).getBytes("UTF-8"));
        // An unknown code such as 09 gives an empty string rather than an exception.
        assertEquals("", signer.decrypt(Aes128Util.encrypt(MESSAGE, key), unknownEnvelope));
    }

    @Test
    public void responseIsDecryptedByTheSignerRegisteredForEncryptSN() throws Exception {
        SignatureFactory.addSigner("inst-response", signer);
        // The lowercase serial number is what maps to the institution, and the lookup below passes
        // it the same way.
        SignatureFactory.addSignSN(signer.getSN().toLowerCase(), "inst-response");
        String key = signer.getSymmetricCipher();
        String envelope = verifier.asymmetricEncrypt(("02|" + key).getBytes("UTF-8"));
        String cipherText = verifier.symmetricEncrypt(MESSAGE, key);

        assertEquals(MESSAGE, DigitalEnvelopeUtil.decryptResponse(cipherText, envelope, "any", signer.getSN().toLowerCase()));
        try {
            DigitalEnvelopeUtil.decryptResponse(cipherText, envelope, "any", "abc123");
            fail("an unknown serial number was accepted");
        } catch (Exception e) {
            // The error names the serial number in upper case, so "abc123" shows up as "ABC123".
            assertTrue(e.getMessage().contains("ABC123"));
        }
    }

    @Test
    public void requestFieldsCarryEnvelopeEncryptedMessageAndSignature() throws Exception {
        SignatureFactory.addSigner("inst-request", signer);
        // The main verifier's certificate is the one whose RSA key encrypts the request envelope.
        SignatureFactory.addMainVerifierSN(rsaVerifier.getSN());
        SignatureFactory.addVerifier(rsaVerifier.getSN(), rsaVerifier);
        Map<String, String> params = new HashMap<String, String>();
        params.put("institutionID", "inst-request");
        params.put("amount", "100.00元");

        Map<String, String> fields = DigParameterMapHelper.createDigPFXMap(params);

        // Opening the envelope with PKCS#1 v1.5 padding succeeds only if the envelope was
        // encrypted with that same padding.
        Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        rsa.init(Cipher.DECRYPT_MODE, rsaKey);
        String envelope = new String(rsa.doFinal(Base64.decode(fields.get("dgtlenvlp"))), "UTF-8");
        // The envelope must be "01|" and 16 lowercase hex digits; substring(3) drops the code and
        // separator to leave the AES key.
        assertTrue(envelope, envelope.matches("01\\|[0-9a-f]{16}"));
        String plainMessage = fields.get("plainMessage");
        assertEquals(plainMessage, Aes128Util.decrypt(fields.get("encryptMsg"), envelope.substring(3)));
        // The plain message is the parameter map as JSON, so both entries survive the round trip,
        // including "元".
        assertEquals(params, JSON.parseObject(plainMessage, Map.class));
        // The signature covers the plain JSON text, not the encrypted message.
        assertTrue(verifier.verify(plainMessage, fields.get("signature")));
        // The institution ID is also carried outside the encrypted part.
        assertEquals("inst-request", fields.get("institutionID"));
    }

    @Test
    public void certificateVerifierChecksWithTheCertificateAlgorithm() throws Exception {
        // rsaVerifier uses the certificate's own algorithm, so this passes only because the
        // server.p12 certificate is itself signed with SHA256withRSA.
        Signature signature = Signature.getInstance("SHA256withRSA");
        signature.initSign(rsaKey);
        signature.update(MESSAGE.getBytes("UTF-8"));
        byte[] signed = signature.sign();
        assertTrue(rsaVerifier.verify(MESSAGE.getBytes("UTF-8"), signed));
        assertFalse(rsaVerifier.verify("other".getBytes("UTF-8"), signed));
    }
}
