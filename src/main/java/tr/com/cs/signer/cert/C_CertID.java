/*
 * Represents an OCSP CertID made of a hash algorithm, hashes of the issuer's name and public key,
 * and the certificate's serial number. It is either parsed from a DER SEQUENCE holding those four
 * children in that order, or computed from a certificate and its issuer certificate. encodeDER
 * writes the fields back in the same order, and toString and toXML render them for logging and XML
 * output.
 */
package tr.com.cs.signer.cert;

import java.io.ByteArrayOutputStream;
import java.util.Iterator;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import tr.com.cs.signer.cms.C_AlgorithmIdentifier;
import tr.com.cs.signer.der.C_DEREncodable;
import tr.com.cs.signer.der.C_DERObject;
import tr.com.cs.signer.der.T_INTEGER;
import tr.com.cs.signer.der.T_OCTETSTRING;
import tr.com.cs.signer.util.C_Logger;
import tr.com.cs.signer.util.C_Util;

public class C_CertID extends C_DEREncodable {

	private C_AlgorithmIdentifier	hashAlgorithm;	

	private T_OCTETSTRING			issuerKeyHash;	

	private T_OCTETSTRING			issuerNameHash;	

	private T_INTEGER				serialNumber;	

	/**
	 * Expects the children in order: algorithm, name hash, key hash, serial. Fewer children make
	 * next() throw NoSuchElementException, and a value of another type fails its cast.
	 */
	public C_CertID(C_DERObject derObject) throws Exception {
		C_Logger.doAssert(derObject.getTagno() == SEQUENCE);

		Iterator<C_DERObject> it = derObject.getChildrenIt();
		hashAlgorithm = new C_AlgorithmIdentifier(it.next());
		issuerNameHash = (T_OCTETSTRING) it.next().getValue();
		issuerKeyHash = (T_OCTETSTRING) it.next().getValue();
		serialNumber = (T_INTEGER) it.next().getValue();
	}

	/**
	 * A null algorithm defaults to SHA-256. The name hash covers the DER of this certificate's
	 * issuer field, and the key hash covers the issuer certificate's public key value, so
	 * getIssuerCert must return the issuer.
	 */
	public C_CertID(C_Certificate cert, C_AlgorithmIdentifier algoritm) throws Exception {
		if (algoritm == null) {
			hashAlgorithm = C_AlgorithmIdentifier.createAlgorithm(C_AlgorithmIdentifier.idSHA256);
		} else {
			hashAlgorithm = algoritm;
		}

		C_Certificate issuerCert = cert.getIssuerCert();

		byte[] issuerNameDigest = C_Util.computeDigest(hashAlgorithm.getName(), cert.getIssuer().encodeDER());
		issuerNameHash = new T_OCTETSTRING(issuerNameDigest);

		C_SubjectPublicKeyInfo issuerSubjectPublicKeyInfo = issuerCert.getTbsCertificate().getSubjectPublicKeyInfo();
		// Only the public key value is hashed here, not the whole SubjectPublicKeyInfo with its
		// algorithm.
		byte[] issuerKeyDigest = C_Util.computeDigest(hashAlgorithm.getName(), issuerSubjectPublicKeyInfo.getSubjectPublicKey().toByteArray());
		issuerKeyHash = new T_OCTETSTRING(issuerKeyDigest);

		serialNumber = cert.getSerialNumber();

		C_Logger.debug("OCSP Sorgulanan Sertifika               : " + cert.getSubjectName());
		C_Logger.debug("OCSP Sorgulanan Sertifikanin Otoritesi  : " + issuerCert.getSubjectName());
		C_Logger.debug("OCSP Sorgulanan Sertifika Seri No       : " + cert.getSerialNumber());
	}

	@Override
	public byte[] encodeDER() throws Exception {
		// Writes the fields in the same order that the parsing constructor reads them, then wraps
		// the bytes as a SEQUENCE.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();

		baos.write(hashAlgorithm.encodeDER());
		baos.write(issuerNameHash.encodeDER());
		baos.write(issuerKeyHash.encodeDER());
		baos.write(serialNumber.encodeDER());

		return TagWithSEQUENCE(baos.toByteArray());
	}

	public C_AlgorithmIdentifier getHashAlgorithm() {
		return hashAlgorithm;
	}

	public T_OCTETSTRING getIssuerKeyHash() {
		return issuerKeyHash;
	}

	public T_OCTETSTRING getIssuerNameHash() {
		return issuerNameHash;
	}

	public T_INTEGER getSerialNumber() {
		return serialNumber;
	}

	@Override
	public String toString() {
		return "Otorite isim özeti : " + issuerNameHash.toString() + ", Otorite Anahtar özeti : " + issuerKeyHash.toString() + ", Seri No : " + serialNumber.toString();
	}

	@Override
	public void toXML(Node parentXML) {
		Element thisXML = createThisXML(parentXML);

		hashAlgorithm.toXML(thisXML);
		C_Util.createChild(thisXML, "IssuerNameHash").setTextContent(issuerNameHash.toString());
		C_Util.createChild(thisXML, "IssuerKeyHash").setTextContent(issuerKeyHash.toString());
		C_Util.createChild(thisXML, "SerialNumber").setTextContent(serialNumber.toString());
	}
}
