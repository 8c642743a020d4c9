/*
 * Contract for the signing side: signing text or bytes, opening digital envelopes with the private
 * key, and reporting the certificate serial, algorithm and fresh symmetric keys.
 */
package cpcn.institution.tools.security;

public interface Signer {

  String sign(String message) throws Exception;

  byte[] sign(byte[] data,String algorithm) throws Exception;

  byte[] sign(byte[] data) throws Exception;
  
  String decrypt(String message, String digitalEnvelope) throws Exception;
  
  String decrypt(String message) throws Exception;
  
  String getSN() throws Exception;
  
  String getSymmetricCipher() throws Exception;
  
  String getAlgorithmType() throws Exception;
}
