/*
 * Result returned by every send in the three connection classes. responsetext holds the trimmed
 * reply body, and the five header fields hold the matching response headers, each null when its
 * header was absent. None of those send methods sets institutionID, so it stays null unless the
 * caller sets it.
 */
package cpcn.institution.tools.net;

/**
 * 关于响应数字信封的bean
 */
public class ResponseDgtEnvlp {
	
	private String isDgEnv;
	private String digitalEnvelope;
	private String signAlgorithm;
	private String signSN;
	private String encryptSN;
	private String institutionID;
	private String responsetext;
	
	public String getResponsetext() {
		return responsetext;
	}

	public void setResponsetext(String responsetext) {
		this.responsetext = responsetext;
	}

	public String getIsDgEnv() {
		return isDgEnv;
	}

	public void setIsDgEnv(String isDgEnv) {
		this.isDgEnv = isDgEnv;
	}

	/**
	 * Named DgtlEnvlp, but backed by the field digitalEnvelope, which the senders fill from the
	 * "digitalEnvelope" header.
	 */
	public String getDgtlEnvlp() {
		return digitalEnvelope;
	}

	public void setDgtlEnvlp(String dgtlEnvlp) {
		this.digitalEnvelope = dgtlEnvlp;
	}

	public String getSignAlgorithm() {
		return signAlgorithm;
	}

	public void setSignAlgorithm(String signAlgorithm) {
		this.signAlgorithm = signAlgorithm;
	}

	public String getSignSN() {
		return signSN;
	}

	public void setSignSN(String signSN) {
		this.signSN = signSN;
	}

	public String getEncryptSN() {
		return encryptSN;
	}

	public void setEncryptSN(String encryptSN) {
		this.encryptSN = encryptSN;
	}

	public String getInstitutionID() {
		return institutionID;
	}

	public void setInstitutionID(String institutionID) {
		this.institutionID = institutionID;
	}

}
