package cfca.svs.api;

import cfca.sadk.algorithm.common.Mechanism;
import cfca.sadk.lib.crypto.JCrypto;
import cfca.sadk.lib.crypto.Session;
import cfca.sadk.util.EncryptUtil;
import cfca.sadk.util.Signature;
import cfca.sadk.x509.certificate.X509Cert;

import java.util.Base64;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the signing server client's SVBusiness, which no registry serves; the client's own
 * jar, and the signing server behind it, take its place in use. It does the server's work in
 * process with the keys that ClientEnvironment read, and answers XML whose ErrorCode is 0 on
 * success.
 */
public class SVBusiness {

    private static final String deviceName = "JSOFT_LIB";

    private final Session session;

    public SVBusiness() {
        JCrypto.getInstance().initialize(deviceName, null);
        session = JCrypto.getInstance().openSession(deviceName);
    }

    /**
     * Signs data with the key of serviceID: a detached PKCS#7 signature in SignatureBase64.
     */
    public String sm2P7DetachSign(String serviceID, byte[] data) {
        if (!ClientEnvironment.privateKeys.containsKey(serviceID)) {
            return failure("unknown serviceID " + serviceID);
        }
        try {
            String signature = new Signature().p7SignMessageDetach("sm3WithSM2Encryption", data,
                    ClientEnvironment.privateKeys.get(serviceID), ClientEnvironment.certs.get(serviceID), session);
            return success("<SignatureBase64>" + signature + "</SignatureBase64>");
        } catch (Exception e) {
            return failure(e.toString());
        }
    }

    /**
     * Verifies a detached PKCS#7 signature over data. certId "-1" names the certificate that the
     * signature carries, which is the one this stand-in always uses.
     */
    public String sm2P7HashDetachVerifySign(byte[] data, String signatureBase64, String certId) {
        try {
            if (new Signature().p7VerifyMessageDetach(data, Base64.getDecoder().decode(signatureBase64), session)) {
                return success("");
            }
            return failure("signature does not verify");
        } catch (Exception e) {
            return failure(e.toString());
        }
    }

    /**
     * Opens an SM2 envelope with the key whose certificate has the decimal serial number, and
     * answers its text in Base64 in SrcBase64.
     */
    public String getSymmetricKeyByEnvpNetPlatform(String serialNumber, String envelope) {
        for (Map.Entry<String, X509Cert> entry : ClientEnvironment.certs.entrySet()) {
            if (entry.getValue().getSerialNumber().toString().equals(serialNumber)) {
                try {
                    byte[] plain = EncryptUtil.decrypt(new Mechanism("SM2"), ClientEnvironment.privateKeys.get(entry.getKey()),
                            envelope.getBytes("UTF-8"), session);
                    return success("<SrcBase64>" + Base64.getEncoder().encodeToString(plain) + "</SrcBase64>");
                } catch (Exception e) {
                    return failure(e.toString());
                }
            }
        }
        return failure("no key for serial number " + serialNumber);
    }

    /**
     * Encrypts data with the symmetric key in the given transformation (such as
     * SM4/CBC/PKCS7Padding) and a zero IV, and answers the Base64 cipher text in SrcBase64.
     */
    public String symmetricEncryptBySerNetPlatform(byte[] key, byte[] data, String transformation) {
        try {
            Cipher cipher = Cipher.getInstance(transformation, JCrypto.PROVIDER);
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, transformation.split("/")[0]),
                    new IvParameterSpec(new byte[cipher.getBlockSize()]));
            return success("<SrcBase64>" + Base64.getEncoder().encodeToString(cipher.doFinal(data)) + "</SrcBase64>");
        } catch (Exception e) {
            return failure(e.toString());
        }
    }

    private static String success(String body) {
        return "<Response><ErrorCode>0</ErrorCode>" + body + "</Response>";
    }

    private static String failure(String message) {
        return "<Response><ErrorCode>-1</ErrorCode><ErrorMessage>" + message + "</ErrorMessage></Response>";
    }
}
