/*
 * Holds the outcome of validating one XML signature: the local signing time, the times taken from
 * timestamps, the text kept in hata, the signature type, the signing certificate and a status.
 * Each field is a plain mutable property set and read through its setter and getter, and nothing
 * is checked or derived here.
 */
package tr.com.cs.signer.xml;

import java.security.cert.X509Certificate;
import java.util.Date;

import tr.com.cs.signer.xml.SignPropsConstants.XMLSignType;
import tr.com.cs.signer.xml.SignPropsConstants.XMLSignValidationType;

public class C_XMLValidateInfo {
	private Date	SigRefsTime = null;
	private Date	archiveTsSigningTime = null;

	private Date	computerSigningTime	= null;
	private String	hata = null;
	private XMLSignType signType = null;
	private X509Certificate	signingCert = null;
	/**
	 * Starts as UNKNOWN, so a result the validator never set reads as neither VALID nor INVALID.
	 */
	private XMLSignValidationType	status = XMLSignValidationType.UNKNOWN;
	private Date	tsSigningTime = null;
	
	public Date getArchiveTsSigningTime() {
		return archiveTsSigningTime;
	}
	public void setArchiveTsSigningTime(Date archiveTsSigningTime) {
		this.archiveTsSigningTime = archiveTsSigningTime;
	}
	public Date getComputerSigningTime() {
		return computerSigningTime;
	}
	public void setComputerSigningTime(Date computerSigningTime) {
		this.computerSigningTime = computerSigningTime;
	}
	public String getHata() {
		return hata;
	}
	public void setHata(String hata) {
		this.hata = hata;
	}
	public Date getSigRefsTime() {
		return SigRefsTime;
	}
	public void setSigRefsTime(Date sigRefsTime) {
		SigRefsTime = sigRefsTime;
	}
	public XMLSignType getSignType() {
		return signType;
	}
	public void setSignType(XMLSignType signType) {
		this.signType = signType;
	}
	public X509Certificate getSigningCert() {
		return signingCert;
	}
	public void setSigningCert(X509Certificate signingCert) {
		this.signingCert = signingCert;
	}
	public XMLSignValidationType getStatus() {
		return status;
	}
	public void setStatus(XMLSignValidationType status) {
		this.status = status;
	}
	public Date getTsSigningTime() {
		return tsSigningTime;
	}
	public void setTsSigningTime(Date xadesTsSigningTime) {
		this.tsSigningTime = xadesTsSigningTime;
	}
		
	@Override
	public String toString() {
		// Only the certificate subject is printed, and null when no certificate is set, so
		// toString does not fail on a missing certificate.
		String signingCertSubject = (signingCert==null)?null:signingCert.getSubjectX500Principal().toString();
		return "C_XMLValidateInfo [signingCert=" + signingCertSubject + 
		", computerSigningTime=" + computerSigningTime
				+ ", tsSigningTime=" + 	tsSigningTime 
				+ 	", archiveTsSigningTime=" + archiveTsSigningTime 				
				+ ", hata=" + hata
				+ ", signType=" + signType
				+ ", status=" + status + "]";
	}
}
