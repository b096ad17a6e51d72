/*
 * Pairs a hash of a revocation list with an optional CrlIdentifier, encoded as a SEQUENCE with the
 * hash first. Instances come from parsing DER, from the two parts directly, or from a full
 * certificate list. In that last case the identifier fields are copied from the list and the hash
 * is computed over the list's DER encoding.
 */
package tr.com.cs.signer.crl;

import java.io.ByteArrayOutputStream;
import java.util.Iterator;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import tr.com.cs.signer.cert.C_CertificateList;
import tr.com.cs.signer.cert.C_OtherHash;
import tr.com.cs.signer.cms.C_AlgorithmIdentifier;
import tr.com.cs.signer.cms.C_Name;
import tr.com.cs.signer.der.C_DEREncodable;
import tr.com.cs.signer.der.C_DERObject;
import tr.com.cs.signer.der.T_INTEGER;
import tr.com.cs.signer.der.T_OCTETSTRING;
import tr.com.cs.signer.der.T_TIME;
import tr.com.cs.signer.der.T_UTC_TIME;
import tr.com.cs.signer.util.C_Logger;
import tr.com.cs.signer.util.C_Util;

public class C_CrlValidatedID extends C_DEREncodable {

	private C_OtherHash crlHash;
	private C_CrlIdentifier crlIdentifier;

	public C_CrlValidatedID(C_DERObject crlValidatedIDDER) throws Exception {
		C_Logger.doAssert(crlValidatedIDDER.getTagno() == SEQUENCE);
		// Only one or two children are accepted: the hash is mandatory and first, and the
		// identifier may follow it.
		C_Logger.doAssert(crlValidatedIDDER.getChildren().size() == 1 || crlValidatedIDDER.getChildren().size() == 2);
		Iterator<C_DERObject> it = crlValidatedIDDER.getChildrenIt();
		crlHash = new C_OtherHash(it.next());
		if (it.hasNext()) {
			crlIdentifier = new C_CrlIdentifier(it.next());
		}
	}

	public C_CrlValidatedID(C_OtherHash crlHash, C_CrlIdentifier crlIdentifier) {
		super();
		this.crlHash = crlHash;
		this.crlIdentifier = crlIdentifier;
	}

	/**
	 * Takes issuer, publish date and CRL number from the list and computes a SHA-256 digest of the
	 * list's whole DER encoding. The publish date is cast to T_UTC_TIME, so a list whose date is
	 * any other T_TIME subtype fails here with a ClassCastException.
	 */
	public C_CrlValidatedID(C_CertificateList certificateList) throws Exception {
		C_Name issuer = certificateList.getIssuer();
		T_TIME publishDate = certificateList.getPublishDate();
		T_INTEGER crlNumber = new T_INTEGER(certificateList.getCRLNumber().getValue());
		crlIdentifier = new C_CrlIdentifier(issuer, (T_UTC_TIME) publishDate,
				crlNumber);
		crlHash = new C_OtherHash(new C_AlgorithmIdentifier(
				C_AlgorithmIdentifier.idSHA256), new T_OCTETSTRING(C_Util
				.computeDigest("SHA-256", certificateList.encodeDER())));
	}

	@Override
	public byte[] encodeDER() throws Exception {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		baos.write(crlHash.encodeDER());
		if (crlIdentifier != null) {
			baos.write(crlIdentifier.encodeDER());
		}
		return TagWithSEQUENCE(baos.toByteArray());
	}

	public C_OtherHash getCrlHash() {
		return crlHash;
	}

	public C_CrlIdentifier getCrlIdentifier() {
		return crlIdentifier;
	}
	
	@Override
	public String toString() {
		String str = "";
		if(crlIdentifier!=null) str += crlIdentifier.toString();
		// The hash part is always appended, and comes after the identifier text when an identifier
		// is present.
		str += " - [\u00d6zet De\u011feri : " + crlHash.toString() + "]";
		return str;
	}

	@Override
	public void toXML(Node parentXML) {
		Element thisXML = createThisXML(parentXML);
		crlHash.toXML(thisXML);
		if(crlIdentifier != null){
			crlIdentifier.toXML(thisXML);
		}
	}
}
