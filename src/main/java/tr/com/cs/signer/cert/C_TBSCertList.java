/*
 * Parses a CRL's to-be-signed body from a decoded DER tree into fields, and can write them back as
 * DER, list them as display label/value pairs, or add them to an XML tree. The constructor walks
 * the SEQUENCE's children in ASN.1 order and fills optional parts only when their tag appears, so
 * every other method checks those optional fields for null. Revoked entries are held twice: as an
 * ordered list used for encoding and counting, and as a map keyed by serial number used by
 * isRevoked and getRevokedCertificates.
 */
package tr.com.cs.signer.cert;

import java.io.ByteArrayOutputStream;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.TreeMap;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import tr.com.cs.signer.cert.ext.T_Extension;
import tr.com.cs.signer.cms.C_AlgorithmIdentifier;
import tr.com.cs.signer.cms.C_Name;
import tr.com.cs.signer.der.C_DEREncodable;
import tr.com.cs.signer.der.C_DERObject;
import tr.com.cs.signer.der.C_DERUtil;
import tr.com.cs.signer.der.T_INTEGER;
import tr.com.cs.signer.der.T_TIME;
import tr.com.cs.signer.util.C_Logger;
import tr.com.cs.signer.util.C_Pair;
import tr.com.cs.signer.util.C_Util;
import tr.com.cs.signer.util.I_Properties;

/** Implements TBSCertList */
public class C_TBSCertList
extends C_DEREncodable
implements I_Properties {
	C_Extensions crlExtensions;
	C_Name issuer;
	T_TIME nextUpdate;
	Collection<C_RevokedCertificate> revokedCertificates;
	/**
	 * Filled together with revokedCertificates, and both stay null when the CRL has no revoked
	 * list; a serial number that appears twice keeps only its last entry here, while the list
	 * keeps both.
	 */
	Map<T_INTEGER, C_RevokedCertificate> revokedCertificatesMap;
	C_AlgorithmIdentifier signature;
	T_TIME thisUpdate;
	T_INTEGER version;
	public C_TBSCertList(C_DERObject derObject)
	throws Exception {

		// TBSCertList ::= SEQUENCE {
		//     version                    Version OPTIONAL,
		//                                -- if present, must be v2
		//     signature                  AlgorithmIdentifier,
		//     issuer                     Name,
		//     thisUpdate                 Time,
		//     nextUpdate                 Time OPTIONAL,
		//     revokedCertificates        SEQUENCE OF SEQUENCE  {
		//       userCertificate          CertificateSerialNumber,
		//       revocationDate           Time,
		//       crlEntryExtensions       Extensions
		//       }  OPTIONAL,
		//     crlExtensions              [0]   EXPLICIT Extensions
		//       OPTIONAL
		//     }

		C_Logger.doAssert(derObject.getTagno() == SEQUENCE);
		Iterator<C_DERObject> it = derObject.getChildrenIt();
		C_DERObject thisObj = it.next();
		// The optional version is recognised by its INTEGER tag, because the required signature
		// field that would otherwise come first is a SEQUENCE.
		if (thisObj.getTagno() == INTEGER) {
			version = (T_INTEGER) thisObj.getValue();
			thisObj = it.next();}
		signature = new C_AlgorithmIdentifier(thisObj);
		issuer = new C_Name(it.next());
		thisUpdate = (T_TIME) it.next().getValue();
	// Trailing optional parts are told apart by tag alone: a UTCTime or GeneralizedTime is
	// nextUpdate, a SEQUENCE is the revoked list, and anything else must be the context [0]
	// wrapper. A present but empty list still yields empty, non-null collections.
	while (it.hasNext()) {
			C_DERObject nextObj = it.next();
			if (nextObj.getTagno() == GENERALIZED_TIME
					|| nextObj.getTagno() == UTC_TIME)
				nextUpdate = (T_TIME) nextObj.getValue();
			else if (nextObj.getTagno() == SEQUENCE) {
				revokedCertificates = new LinkedList<C_RevokedCertificate>();
				revokedCertificatesMap = new TreeMap<T_INTEGER, C_RevokedCertificate>();
				Iterator<C_DERObject> childrenIt = nextObj.getChildrenIt();
				while (childrenIt.hasNext()) {
					C_RevokedCertificate revokedCertificate = new C_RevokedCertificate(childrenIt.next());
					revokedCertificates.add(revokedCertificate);
					revokedCertificatesMap.put(revokedCertificate.userCertificate, revokedCertificate);}}
			else {
				C_Logger.doAssert(nextObj.getTClass() == CONTEXT && nextObj.getTagno() == 0);
				C_Logger.doAssert(nextObj.getChildrenIt().hasNext());
				// The [0] tag is EXPLICIT, so the Extensions SEQUENCE is the wrapper's first child
				// and not the tagged element itself.
				crlExtensions = new C_Extensions(nextObj.getChildrenIt().next());}}}
	@Override
	public byte[] encodeDER()
	throws Exception {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		if (version != null)
			baos.write(version.encodeDER());
		baos.write(signature.encodeDER());
		baos.write(issuer.encodeDER());
		baos.write(thisUpdate.encodeDER());
		if (nextUpdate != null)
			baos.write(nextUpdate.encodeDER());
		// Re-wrapping the entries keeps a present-but-empty list as an empty SEQUENCE, so the
		// output matches an input that had one.
		if (revokedCertificates != null) {
			ByteArrayOutputStream tmp = new ByteArrayOutputStream();
			for (C_RevokedCertificate revCert : revokedCertificates)
				tmp.write(revCert.encodeDER());
			baos.write(TagWithSEQUENCE(tmp.toByteArray()));}
		// Wrapping with a constructed context tag 0 mirrors the EXPLICIT wrapper that the
		// constructor unpacks.
		if (crlExtensions != null)
			baos.write(C_DERUtil.encode(CONTEXT, CONSTRUCTED, 0, crlExtensions.encodeDER()));
		// write SEQUENCE
		return TagWithSEQUENCE(baos.toByteArray());}
	public C_Extensions getCrlExtensions() { return crlExtensions; }
	public T_Extension getExtension(String extnID)
	{return crlExtensions == null ? null : crlExtensions.get(extnID);}
	public C_Name getIssuer() { return issuer; }
	public T_TIME getNextUpdate() { return nextUpdate; }
	public Collection<C_Pair<String, String>> getProperties() {
		Collection<C_Pair<String, String>> properties = new LinkedList<C_Pair<String, String>>();
		properties.add(new C_Pair<String, String>("S\u0130L Otoritesi", issuer.commonName()));
		properties.add(new C_Pair<String, String>("Gecerli Guncelleme Tarihi ", thisUpdate.toString()));
		if (nextUpdate != null) properties.add(new C_Pair<String, String>("Sonraki Guncelleme Tarihi ", nextUpdate.toString()));
		// An absent list is reported as zero entries, so the count label is added in either case.
		if (revokedCertificates != null)
			properties.add(new C_Pair<String, String>("\u0130ptal Sertifika Say\u0131s\u0131", String.valueOf(revokedCertificates.size())));
		else properties.add(new C_Pair<String, String>("\u0130ptal Sertifika Say\u0131s\u0131", String.valueOf(0)));
		if (crlExtensions != null) properties.addAll(crlExtensions.getProperties());
		return properties;}
	public Map<T_INTEGER, C_RevokedCertificate> getRevokedCertificates() { return revokedCertificatesMap; }
	public T_TIME getThisUpdate() { return thisUpdate; }
	/**
	 * Returns the entry for the given serial number, or null when it is not listed or the CRL has
	 * no revoked list; the lookup relies on T_INTEGER's ordering within the TreeMap.
	 */
	public C_RevokedCertificate isRevoked(T_INTEGER serialNumber) {
		if (revokedCertificatesMap != null)
			return revokedCertificatesMap.get(serialNumber);
		return null;}
	@Override
	public void toXML(Node parentXML) {
		Element thisXML = createThisXML(parentXML);
		if (version != null)
			C_Util.createChild(thisXML, "Version").setTextContent(version.toString());
		signature.toXML(thisXML); issuer.toXML(thisXML);
		C_Util.createChild(thisXML, "ThisUpdate").setTextContent(thisUpdate.toString());
		if (nextUpdate != null) C_Util.createChild(thisXML, "NextUpdate").setTextContent(nextUpdate.toString());
		if (revokedCertificates != null)
			C_Util.createChild(thisXML, "NumberOfRevokedCertificates").setTextContent(String.valueOf(revokedCertificates.size()));
		if (crlExtensions != null) crlExtensions.toXML(thisXML);}}
