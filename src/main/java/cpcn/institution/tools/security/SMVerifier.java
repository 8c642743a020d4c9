/*
 * Checks SM2 signatures and encrypts for the holder of one X509 certificate. Each call goes to the
 * remote server when HardwareConfig.hardwareFlag is set, and otherwise to the local SADK library.
 * Unlike SMSigner it needs no serviceID, so hardwareFlag alone decides the path. Its static SADK
 * session is separate from SMSigner's and is replaced by each new instance.
 */
package cpcn.institution.tools.security;

import cfca.sadk.algorithm.common.Mechanism;
import cfca.sadk.lib.crypto.JCrypto;
import cfca.sadk.lib.crypto.Session;
import cfca.sadk.util.EncryptUtil;
import cfca.sadk.util.Signature;
import cfca.sadk.x509.certificate.X509Cert;
import cfca.svs.api.util.XmlUtil;

import cpcn.institution.tools.util.Base64;
import cpcn.institution.tools.util.DigitalEnvelopeUtil;
import cpcn.institution.tools.util.SM4Util;
import cpcn.institution.tools.util.StringUtil;

public class SMVerifier implements Verifier {
	
	private static final String deviceName = "JSOFT_LIB";
	private static final Mechanism mechanism = new Mechanism("SM2");
	private static Session session;

    private X509Cert x509Cert;
    

    public SMVerifier(X509Cert x509Cert) throws Exception{
        this.x509Cert = x509Cert;
        
        JCrypto.getInstance().initialize(deviceName, null);
		session = JCrypto.getInstance().openSession(deviceName);
    }

    @Override
    public boolean verify(String message, String signature) throws Exception {
        // Takes the signature as hex, the form SMSigner.sign(String) produces.
        return verify(message.getBytes("UTF-8"), StringUtil.hex2bytes(signature));
    }
    
    
    /**
	* 本方法验证签名用于验签P7签名类型
	* @param message 原文
	* @param signature 签名值   
	* @return boolean
	* @throws Exception
	 */
    public boolean verifyByP7(byte[] message, byte[] signature) throws Exception {
    	// The server path hands the signature bytes over as Base64 text.
    	if(HardwareConfig.hardwareFlag){
    		String responseString = HardwareConfig.svBusiness.sm2P7HashDetachVerifySign(message, new String(Base64.encode(signature)), "-1");
    		return DigitalEnvelopeUtil.dealResponse(responseString);
    	}else{
    		Signature sig = new Signature();
        	return sig.p7VerifyMessageDetach(message, signature, session);
    	}
        
    }
    
    @Override
    public boolean verify(byte[] message, byte[] signature) throws Exception {
    	// The server path checks a P7 detached signature and does not use x509Cert, while the
    	// local path checks a raw P1 signature against the certificate's public key.
    	if(HardwareConfig.hardwareFlag){
    		String responseString = HardwareConfig.svBusiness.sm2P7HashDetachVerifySign(message, new String(Base64.encode(signature)), "-1");
    		return DigitalEnvelopeUtil.dealResponse(responseString);
    	}else{
    		Signature sig = new Signature();
        	return sig.p1VerifyMessage("sm3WithSM2Encryption", message, signature, x509Cert.getPublicKey(), session); 	
    	}
    }

    @Override
	public String symmetricEncrypt(String message, String symmetricCipher)
			throws Exception {
		if(HardwareConfig.hardwareFlag){
			// The key text is sent as bytes in the platform default charset and the message as
			// UTF-8. The Base64 ciphertext is read from the SrcBase64 node, and a rejected
			// response falls through to null.
			String response = HardwareConfig.svBusiness.symmetricEncryptBySerNetPlatform(symmetricCipher.getBytes(), message.getBytes("UTF-8"), "SM4/CBC/PKCS7Padding");
			if(DigitalEnvelopeUtil.dealResponse(response)){
				return XmlUtil.getNodeText(response, "SrcBase64");
			}
		}else{
			return SM4Util.encrypt(message, symmetricCipher);
		}
		return null;
	}
    
    @Override
	public String getSN() throws Exception {
		return x509Cert.getStringSerialNumber();
	}

	@Override
	public String asymmetricEncrypt(byte[] message) throws Exception {
		// Always local, even with hardwareFlag set; the SADK output bytes are turned into a String
		// as UTF-8.
		byte[] base64Bytes = EncryptUtil.encrypt(mechanism, x509Cert.getPublicKey(), message, session);
		return new String(base64Bytes,"UTF-8");
	}
	
}
