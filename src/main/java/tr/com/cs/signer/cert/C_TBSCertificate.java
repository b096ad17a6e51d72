/*
 * Holds the to-be-signed part of an X.509 certificate, read from a decoded DER SEQUENCE and
 * written back in the same field order. Parsing takes the required fields by position after an
 * optional explicit version, then dispatches the trailing context-tagged parts by tag number. The
 * parsed fields back the display pairs, the XML output, and a public key rebuilt through the JCA
 * KeyFactory from the re-encoded SubjectPublicKeyInfo. The fields are public and the no-argument
 * constructor leaves them all null, so encodeDER, getProperties and toXML need serialNumber,
 * signature, issuer, validity, subject and subjectPublicKeyInfo set first.
 */
package tr.com.cs.signer.cert;

import java.io.ByteArrayOutputStream;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import tr.com.cs.signer.cms.C_AlgorithmIdentifier;
import tr.com.cs.signer.cms.C_Name;
import tr.com.cs.signer.der.C_DEREncodable;
import tr.com.cs.signer.der.C_DERObject;
import tr.com.cs.signer.der.C_DERUtil;
import tr.com.cs.signer.der.T_BITSTRING;
import tr.com.cs.signer.der.T_INTEGER;
import tr.com.cs.signer.der.T_OCTETSTRING;
import tr.com.cs.signer.util.C_Logger;
import tr.com.cs.signer.util.C_Pair;
import tr.com.cs.signer.util.C_Util;
import tr.com.cs.signer.util.I_Properties;

/** Represents TBSCertificate ASN.1 */
public class C_TBSCertificate extends C_DEREncodable
implements
		I_Properties {
	public C_Extensions extensions;
	public C_Name issuer;
	public T_BITSTRING issuerUniqueID;
	public T_INTEGER serialNumber;
	public C_AlgorithmIdentifier signature;
	public C_Name subject;
	public C_SubjectPublicKeyInfo subjectPublicKeyInfo;
	public T_BITSTRING subjectUniqueID;
	public C_Validity validity;
	public T_INTEGER version;
	public C_TBSCertificate() {}
	public C_TBSCertificate(C_DERObject derObject)
	throws Exception {
		C_Logger.doAssert(derObject.getTagno() == SEQUENCE);
		C_Logger.doAssert(derObject.getChildren().size() >= 1);
		Iterator<C_DERObject> it = derObject.getChildrenIt();
		C_DERObject next = it.next();
		// Among the leading fields only the version is context-tagged. A context-class first child
		// therefore means a [0] version followed by the serial number; otherwise the first child
		// is the serial number itself and version stays null.
		if (next.getTClass() == CONTEXT) {
			version = readVersion(next);
			serialNumber = (T_INTEGER) it.next().getValue();}
		else serialNumber = (T_INTEGER) next.getValue();
		signature = new C_AlgorithmIdentifier(it.next());
		issuer = new C_Name(it.next());
		validity = new C_Validity(it.next());
		subject = new C_Name(it.next());
		subjectPublicKeyInfo = new C_SubjectPublicKeyInfo(it.next());
		while (it.hasNext()) {
			C_DERObject nextObject = it.next();
			// Tag numbers other than 1, 2 or 3 pass the class check but are skipped without being
			// stored.
			C_Logger.doAssert(nextObject.getTClass() == CONTEXT);
			switch (nextObject.getTagno()) {
			// The unique IDs are IMPLICIT BIT STRINGs: the tagged element's own content, with no
			// inner child, is read as the BIT STRING.
			case 1: issuerUniqueID = (T_BITSTRING) C_DERObject.createValue(BIT_STRING, ((T_OCTETSTRING) nextObject.getValue()).getValue()); break;
			case 2: subjectUniqueID = (T_BITSTRING) C_DERObject.createValue(BIT_STRING, ((T_OCTETSTRING) nextObject.getValue()).getValue()); break;
			// Extensions use EXPLICIT [3], so the Extensions SEQUENCE is the first child of the
			// tagged element.
			case 3: extensions = new C_Extensions(nextObject.getChildrenIt().next());}}}
	@Override
	public byte[] encodeDER()
	throws Exception {
		ByteArrayOutputStream baos = new ByteArrayOutputStream(256);
		if (version != null) {
			baos.write(C_DERUtil.encode(CONTEXT, CONSTRUCTED, 0, version.encodeDER()));}
		baos.write(serialNumber.encodeDER());
		baos.write(signature.encodeDER());
		baos.write(issuer.encodeDER());
		baos.write(validity.encodeDER());
		baos.write(subject.encodeDER());
		baos.write(subjectPublicKeyInfo.encodeDER());
		// The unique IDs are written IMPLICIT as read: the BIT STRING encoding with its identifier
		// octet replaced by the primitive context tag [1] or [2].
		if (issuerUniqueID != null) {
			// 0x81 is the context-specific class bits 0x80 plus tag number 1, with the constructed
			// bit clear; subjectUniqueID below uses 0x82 for tag 2 in the same way.
			byte[] bs = issuerUniqueID.encodeDER(); bs[0] = (byte) 0x81; baos.write(bs);}
		if (subjectUniqueID != null) {
			byte[] bs = subjectUniqueID.encodeDER(); bs[0] = (byte) 0x82; baos.write(bs);}
		if (extensions != null)
			baos.write(C_DERUtil.encode(CONTEXT, CONSTRUCTED, 3, extensions.encodeDER()));
		return TagWithSEQUENCE(baos.toByteArray()); }
	public C_Extensions getExtensions() { return extensions; }
	public C_Name getIssuer() { return issuer; }

	/** Returns the identifier for the certificate issuer */
	public T_BITSTRING getIssuerUniqueID() { return issuerUniqueID; }
	public Collection<C_Pair<String, String>> getProperties() {
		Collection<C_Pair<String, String>> properties = new LinkedList<C_Pair<String, String>>();
		if (version != null) properties.add(new C_Pair<String, String>("Versiyon", version.toString()));
		// A blank common name, including one made only of spaces, falls back to the full
		// distinguished name, so the entry shows the whole name instead.
		if (subject.commonName().trim().equals(""))
			properties.add(new C_Pair<String, String>("Sertifika Sahibi", subject.getFullName()));
		else properties.add(new C_Pair<String, String>("Sertifika Sahibi", subject.commonName()));
		if (issuer.commonName().trim().equals(""))
			properties.add(new C_Pair<String, String>("Sertifika Otoritesi", issuer.getFullName()));
		else properties.add(new C_Pair<String, String>("Sertifika Otoritesi", issuer.commonName()));
		properties.add(new C_Pair<String, String>("Seri No", serialNumber.toString()));
		properties.add(new C_Pair<String, String>("Gecerlilik Tarihi", validity.toString()));
		if (issuerUniqueID != null)
			properties.add(new C_Pair<String, String>("Sertifika Otorite Belirteci", issuerUniqueID.toString()));
		if (subjectUniqueID != null)
			properties.add(new C_Pair<String, String>("Sertifika Sahibi Belirteci", subjectUniqueID.toString()));
		if (extensions != null) properties.addAll(extensions.getProperties());
		properties.add(new C_Pair<String, String>("Sertifika Acik Anahtari", subjectPublicKeyInfo.getForDisplay()));
		return properties;}

	/** Returns certificate serial number for the certificate */
	public T_INTEGER getSerialNumber() { return serialNumber; }

	/** Returns signature algorithm */
	public C_AlgorithmIdentifier getSignature() { return signature; }
	public C_Name getSubject() { return subject; }

	/** Returns public key for the certificate */
	public PublicKey getSubjectPublicKey() throws Exception {

		// build public key
		X509EncodedKeySpec publicKeySpec = new X509EncodedKeySpec(subjectPublicKeyInfo.encodeDER());
		// The KeyFactory is chosen by the algorithm's name, so that name must be one a registered
		// JCA provider knows, or getInstance throws NoSuchAlgorithmException. X509EncodedKeySpec
		// takes the full DER SubjectPublicKeyInfo, which is why the info is re-encoded above.
		KeyFactory keyFactory = KeyFactory.getInstance(subjectPublicKeyInfo.getAlgorithm().getName());
		return keyFactory.generatePublic(publicKeySpec);}
	public byte[] getSubjectPublicKeyDigest()
	throws NoSuchAlgorithmException {
		// The SHA-256 digest covers only the subject public key bit string's bytes as toByteArray
		// gives them, not the algorithm identifier around them.
		return C_Util.computeDigest("SHA-256", getSubjectPublicKeyInfo().getSubjectPublicKey().toByteArray());}
	public C_SubjectPublicKeyInfo getSubjectPublicKeyInfo() { return subjectPublicKeyInfo; }

	/** Returns the identifier for the certificate subject */
	public T_BITSTRING getSubjectUniqueID() { return subjectUniqueID; }
	public C_Validity getValidity() { return validity; }
	public T_INTEGER getVersion() { return version; }
	/**
	 * Reads the version INTEGER from inside the EXPLICIT [0] wrapper after checking its class, its
	 * tag and that it has a child; the caller has already taken the wrapper off the main iterator.
	 */
	T_INTEGER readVersion(C_DERObject derObject)
	throws Exception {
		C_Logger.doAssert(derObject.getTClass() == CONTEXT);
		C_Logger.doAssert(derObject.getTagno() == 0);
		Iterator<C_DERObject> it = derObject.getChildrenIt();
		C_Logger.doAssert(it.hasNext());
		return (T_INTEGER) derObject.getChildrenIt().next().getValue();}
	public void toXML(Node parentXML) {toXML(parentXML, "TBSCertificate");}
	/**
	 * The XML element order differs from the DER order: subject comes before the serial number,
	 * and signature and issuer follow it.
	 */
	public void toXML(Node parentXML, String tag) {
		Element thisXML = createThisXML(parentXML, tag);
		if (version != null)
			C_Util.createChild(thisXML, "Version").setTextContent(version.toString());
		subject.toXML(thisXML, "Subject");
		C_Util.createChild(thisXML, "SerialNumber").setTextContent(serialNumber.toString());
		signature.toXML(thisXML, "Signature");
		issuer.toXML(thisXML, "Issuer");
		validity.toXML(thisXML);
		subjectPublicKeyInfo.toXML(thisXML);
		if (issuerUniqueID != null)
			C_Util.createChild(thisXML, "IssuerUniqueID").setTextContent(issuerUniqueID.toString());
		if (subjectUniqueID != null)
			C_Util.createChild(thisXML, "SubjectUniqueID").setTextContent(subjectUniqueID.toString());
		if (extensions != null) extensions.toXML(thisXML);}}
