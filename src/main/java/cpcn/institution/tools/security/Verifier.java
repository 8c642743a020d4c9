/*
 * Contract for the verifying side: checking signatures, encrypting with a symmetric key or the
 * certificate public key, and reporting the certificate serial.
 */
package cpcn.institution.tools.security;

public interface Verifier {

    boolean verify(String message, String signature) throws Exception;
    
    boolean verify(byte[] message, byte[] signature) throws Exception;
    
    String symmetricEncrypt(String message, String symmetricCipher) throws Exception;
    
    String asymmetricEncrypt(byte[] digitalEnvelope) throws Exception;
    
    String getSN() throws Exception;

}
