/*
 * Holds the process-wide registry of signers, verifiers, algorithms and serial-number mappings in
 * static maps. Each has a default key that the no-argument getters use. Most defaults follow the
 * last add call. The default verifier is instead the main verifier serial as it stood when
 * addVerifier ran, so addMainVerifierSN must be called first.
 */
package cpcn.institution.tools.security;

import java.util.HashMap;

public class SignatureFactory {
	
    private static HashMap<String, Signer> signerMap = new HashMap<String, Signer>();
    private static HashMap<String, Verifier> verifierMap = new HashMap<String, Verifier>();
    private static HashMap<String, String> signAlgorithmMap = new HashMap<String, String>();
    private static HashMap<String, String> verifierAlgorithmMap = new HashMap<String, String>();
    private static HashMap<String, String> signSNMap = new HashMap<String, String>();
    private static String[] verifierSNlist = new String[4];
   
    private static String defaultSigner;
    private static String defaultVerifier;
    private static String defaultSignAlgorithm;
    private static String defaultVerifierAlgorithm;
    private static String defaultSignSN;

    public static void addSigner(String institutionID, Signer signer) {
    	signerMap.put(institutionID, signer);
    	// Each call replaces the default, so the last signer added becomes the one getSigner()
    	// returns.
    	defaultSigner = institutionID;
    }

    public static void addVerifier(String verifierID, Verifier verifier) {
    	verifierMap.put(verifierID, verifier);
    	// Copies the main verifier serial at this moment, and a later addMainVerifierSN does not
    	// update it. getVerifier() finds a verifier only if one was added under that serial, and
    	// returns null otherwise.
    	defaultVerifier = verifierSNlist[0];
    }
    
    public static void addSignAlgorithm(String institutionID, String algorithm) {
    	signAlgorithmMap.put(institutionID, algorithm);
    	defaultSignAlgorithm = institutionID;
    }
    
    public static void addVerifierAlgorithm(String verifierSN, String algorithm) {
    	// Keys are upper-cased on insert, but getVerifierAlgorithm(String) does not upper-case its
    	// argument. So adding "ab12" stores "AB12", and a lookup with "ab12" returns null.
    	verifierSN = verifierSN.toUpperCase();
    	verifierAlgorithmMap.put(verifierSN, algorithm);
    	defaultVerifierAlgorithm = verifierSN;
    }
    
    public static void addSignSN(String signSN, String institutionID) {
    	// The same upper-casing applies here, so getInstitutionID(String) must be passed the
    	// upper-case serial.
    	signSN = signSN.toUpperCase();
    	signSNMap.put(signSN, institutionID);
    	defaultSignSN = signSN;
    }
    
    public static void addMainVerifierSN(String mainVerifierSN){
    	verifierSNlist[0] = mainVerifierSN.toUpperCase();
    }
    
    public static void addBackupVerifierSN(String backupVerifierSN){
    	verifierSNlist[1] = backupVerifierSN.toUpperCase();
    }

    public static Signer getSigner() {
    	return signerMap.get(defaultSigner);
    }

    public static Signer getSigner(String signerID) {
    	return signerMap.get(signerID);
    }

    public static Verifier getVerifier() {
        return verifierMap.get(defaultVerifier);
    }

    public static Verifier getVerifier(String verifierID) {
    	return verifierMap.get(verifierID);
    }
    
    public static String getSignAlgorithm() {
    	return signAlgorithmMap.get(defaultSignAlgorithm);
    }
    
    public static String getSignAlgorithm(String signerID) {
    	return signAlgorithmMap.get(signerID);
    }
    
    public static String getVerifierAlgorithm() {
    	return verifierAlgorithmMap.get(defaultVerifierAlgorithm);
    }
    
    public static String getVerifierAlgorithm(String verifierSN) {
    	return verifierAlgorithmMap.get(verifierSN);
    }
    
    public static String getInstitutionID() {
    	return signSNMap.get(defaultSignSN);
    }
    
    public static String getInstitutionID(String signSN) {
    	return signSNMap.get(signSN);
    }
    
    public static String getMainVerifierSN(){
    	return verifierSNlist[0];
    }
    
    public static String getBackupVerifierSN(){
    	return verifierSNlist[1];
    }
    
    public static void clearVerifier() {
    	// Only the map is cleared; defaultVerifier keeps its key, so getVerifier() returns null
    	// until a verifier is added again under that key.
    	verifierMap.clear();
	}
}
