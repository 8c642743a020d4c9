/*
 * Signs and decrypts with an SM2 certificate and private key that are both loaded from one file.
 * It uses the CFCA SADK software library, or the remote server when HardwareConfig has enabled it
 * and a serviceID was given. Each operation checks both conditions on every call, so enabling
 * hardware after construction changes the path. The SADK session is static and reopened by every
 * constructor, so all instances share the most recently opened one.
 */
package cpcn.institution.tools.security;

import cfca.sadk.algorithm.common.Mechanism;
import cfca.sadk.lib.crypto.JCrypto;
import cfca.sadk.lib.crypto.Session;
import cfca.sadk.util.CertUtil;
import cfca.sadk.util.EncryptUtil;
import cfca.sadk.util.KeyUtil;
import cfca.sadk.util.Signature;
import cfca.sadk.x509.certificate.X509Cert;
import cfca.svs.api.util.XmlUtil;

import cpcn.institution.tools.util.Base64;
import cpcn.institution.tools.util.DigitalEnvelopeUtil;
import cpcn.institution.tools.util.RandomCipherGenerateUtil;
import cpcn.institution.tools.util.StringUtil;

import java.security.PrivateKey;

public class SMSigner implements Signer {

    private static final String signAlg = "sm3WithSM2Encryption";

    private PrivateKey privateKey;
    private X509Cert x509Cert;
    private String serviceID;
    private boolean hasServiceID = false;
    
	private static final String deviceName = "JSOFT_LIB";
	private static final Mechanism mechanism = new Mechanism("SM2");
	private static Session session;

    /**
     * Without a serviceID, hasServiceID stays false and every operation uses the local key.
     */
    public SMSigner(String filename, String password) throws Exception {
    	this(filename,password,null);
    }

    /**
     * Loads the certificate and key from the same file with the given password and initializes the
     * JSOFT_LIB device; any failure propagates out of the constructor.
     */
    public SMSigner(String filename, String password,String serviceID) throws Exception {
        this.x509Cert = CertUtil.getCertFromSM2(filename);
        this.privateKey = KeyUtil.getPrivateKeyFromSM2(filename,password);
        
        JCrypto.getInstance().initialize(deviceName, null);
		session = JCrypto.getInstance().openSession(deviceName);
        
        if(null != serviceID){
        	this.serviceID = serviceID;
        	this.hasServiceID = true;
        }
    }

    @Override
    public String sign(String message) throws Exception {
    	// Hex form of sign(byte[]) over the UTF-8 bytes, matching
    	// SMVerifier.verify(String,String), which hex-decodes the signature.
    	return StringUtil.bytes2hex(sign(message.getBytes("UTF-8")));
    }
    
    @Override
	public byte[] sign(byte[] data, String algorithm) throws Exception {
    	// The algorithm argument is ignored; the local path always uses sm3WithSM2Encryption.
    	return sign(data);	
	}
    
    public byte[] signByP7(byte[] data) throws Exception {   	
    	// When the server response fails dealResponse, control drops to the final return and the
    	// caller gets null rather than an exception.
    	if(HardwareConfig.hardwareFlag && hasServiceID){
    		String response = HardwareConfig.svBusiness.sm2P7DetachSign(serviceID, data);
    		if(DigitalEnvelopeUtil.dealResponse(response)){
    			String signatureBase64 = XmlUtil.getNodeText(response, "SignatureBase64");
    			return Base64.decode(signatureBase64);
    		}
    	}else{
    		Signature signature=new Signature();
    		return Base64.decode(signature.p7SignMessageDetach(signAlg, data, privateKey,x509Cert,session));
    	}
		return null;
    }
    
    @Override
	public byte[] sign(byte[] data) throws Exception {		 	
    	// On the server path the result is a P7 detached signature, as in signByP7, while the
    	// local path returns a raw P1 signature. SMVerifier switches between the same two forms on
    	// HardwareConfig.hardwareFlag.
    	if(HardwareConfig.hardwareFlag && hasServiceID){
    		String response = HardwareConfig.svBusiness.sm2P7DetachSign(serviceID, data);
    		if(DigitalEnvelopeUtil.dealResponse(response)){
    			String signatureBase64 = XmlUtil.getNodeText(response, "SignatureBase64");
    			return Base64.decode(signatureBase64);
    		}
    	}else{
    		Signature signature=new Signature();
    		return Base64.decode(signature.p1SignMessage(signAlg, data, privateKey,session));
    	}
		return null;
	}

    @Override
	public String decrypt(String message, String digitalEnvelope) throws Exception {
    	
		// The server recovers the envelope plaintext by this certificate's serial number; a
		// rejected response returns null.
		if(HardwareConfig.hardwareFlag && hasServiceID){
			String response = HardwareConfig.svBusiness.getSymmetricKeyByEnvpNetPlatform(String.valueOf(x509Cert.getSerialNumber()),digitalEnvelope);
			if(DigitalEnvelopeUtil.dealResponse(response)){
				String base64Envelope = XmlUtil.getNodeText(response, "SrcBase64");
				digitalEnvelope = Base64.decode(base64Envelope,"UTF-8");
			}else{
				return null;
			}
		}else{
			// The envelope bytes come from getBytes() in the platform default charset, while the
			// decrypted result is read as UTF-8.
			digitalEnvelope = new String(EncryptUtil.decrypt(mechanism, privateKey, digitalEnvelope.getBytes(), session),"UTF-8");
		}
		
		// Splits on a literal bar: a decrypted envelope "01|k" gives ["01", "k"], which
		// generatePlainText uses together with message.
		String[] strs = digitalEnvelope.split("\\|");
		
		return DigitalEnvelopeUtil.generatePlainText(strs, message);    	
	}

	@Override
	public String getSN() throws Exception {		
		return x509Cert.getStringSerialNumber();
	}

	@Override
	public String decrypt(String message) throws Exception {
		// Decrypts directly with the local key and never takes the server path, whatever
		// hardwareFlag is.
		return new String(EncryptUtil.decrypt(mechanism, privateKey, message.getBytes(), session),"UTF-8");
	}
	
	@Override
	public String getSymmetricCipher() throws Exception {
		// Returns a new random value on each call and stores nothing, so the caller must keep it
		// to pair with its envelope.
		return RandomCipherGenerateUtil.randomHexString(16);
	}

	@Override
	public String getAlgorithmType() throws Exception {
		return x509Cert.getSignatureAlgName();
	}
}
