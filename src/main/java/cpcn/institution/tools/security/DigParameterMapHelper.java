/*
 * Builds the parameter map for a digital-envelope request. A random symmetric key is wrapped with
 * RSA under the default verifier's public key. The caller's parameters are serialized to JSON,
 * AES-encrypted with that key, and signed by the default signer. Every collaborator comes from
 * SignatureFactory's defaults, so a signer and a verifier must be registered there before
 * createDigPFXMap is called.
 */
package cpcn.institution.tools.security;

import com.alibaba.fastjson.JSON;

import cpcn.institution.tools.util.Aes128Util;
import cpcn.institution.tools.util.Base64;
import cpcn.institution.tools.util.RandomCipherGenerateUtil;
import cpcn.institution.tools.util.StringUtil;

import java.security.PublicKey;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;

public class DigParameterMapHelper {

	/**
	 * The same symmetricCipher feeds both the envelope and the AES step, so whoever opens
	 * dgtlenvlp can use the key on encryptMsg. The signature covers plainMessage, which is also
	 * put into the map unencrypted.
	 */
	public static Map<String, String> createDigPFXMap(Map<String, String> parametersMap) throws Exception {
		Map<String, String> map = new HashMap<String, String>();
		
		String institutionID = parametersMap.get("institutionID");
		map.put("institutionID", institutionID);
		
		Signer signer = SignatureFactory.getSigner();

		String symmetricCipher = createSymmetricCipher(signer);
		
		String plainDgtlenvlp = createPlainDgtlenvlp(signer, symmetricCipher);

		// Throws ClassCastException unless the default verifier is a CertificateVerifier, whose
		// public key wraps the envelope.
		CertificateVerifier verifier = (CertificateVerifier) SignatureFactory.getVerifier();
		
		String dgtlenvlp = createDgtlenvlp(verifier, plainDgtlenvlp);
		map.put("dgtlenvlp", dgtlenvlp);
		
		String plainMessage = createPlainMessage(parametersMap);
		map.put("plainMessage", plainMessage);
		
		String encryptMsg = createEncryptMsg(verifier, symmetricCipher, plainMessage);
		map.put("encryptMsg", encryptMsg);
		
		String signature = createSignature(signer, plainMessage);
		map.put("signature", signature);
		
		return map;
	}

	public static String createSymmetricCipher(Signer signer) throws Exception {
		return RandomCipherGenerateUtil.randomHexString(16);
	}

	public static String createPlainDgtlenvlp(Signer signer, String symmetricCipher) throws Exception {
		// The key gets a fixed prefix, so key k becomes the text "01|k" before RSA encryption.
		return "01|" + symmetricCipher;
	}

	public static String createDgtlenvlp(CertificateVerifier verifier, String plainDgtlenvlp) throws Exception {
		return encryptByRSA(plainDgtlenvlp.getBytes("UTF-8"), verifier.getPublicKey());
	}

	public static String createPlainMessage(Map<String, String> parametersMap) {
		return JSON.toJSONString(parametersMap);
	}

	public static String createEncryptMsg(Verifier verifier, String symmetricCipher, String plainMessage) throws Exception {
		return Aes128Util.encrypt(plainMessage, symmetricCipher);
	}

	public static String createSignature(Signer signer, String plainMessage) throws Exception {
		byte[] data = plainMessage.getBytes("UTF-8");
		// Signs the UTF-8 bytes of the JSON text, so a check must use the identical string; the
		// raw signature is hex-encoded.
		byte[] sig = signer.sign(data);
		return StringUtil.bytes2hex(sig);
	}

	public static String encryptByRSA(byte[] plainData, PublicKey publicKey) throws Exception{
        // PKCS#1 v1.5 padding caps the input at the modulus length minus 11 bytes, so longer
        // plaintext makes doFinal throw; the ciphertext is returned as Base64 text.
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, publicKey);
        byte output[] = cipher.doFinal(plainData);
        return new String(Base64.encode(output));
    }

}
