/*
 * Represents the identifier of a revocation list: its issuer name, its UTC issue time and an
 * optional list number. It can be parsed from a DER SEQUENCE or built from parts. It is written
 * back out as a SEQUENCE of the present fields in that same order, and can also be rendered as a
 * labelled text line or as an XML element.
 */
package tr.com.cs.signer.crl;

import java.io.ByteArrayOutputStream;
import java.util.Iterator;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import tr.com.cs.signer.cms.C_Name;
import tr.com.cs.signer.der.C_DEREncodable;
import tr.com.cs.signer.der.C_DERObject;
import tr.com.cs.signer.der.T_INTEGER;
import tr.com.cs.signer.der.T_UTC_TIME;
import tr.com.cs.signer.util.C_Logger;
import tr.com.cs.signer.util.C_Util;

public class C_CrlIdentifier extends C_DEREncodable {

	private C_Name crlissuer;
	private T_UTC_TIME crlIssuedTime;
	private T_INTEGER crlNumber;

	/**
	 * Children are read by position: issuer first, then time, then an optional number. A sequence
	 * with fewer than two children fails on the iterator's next(). The cast happens before the
	 * assert, so a non-UTC time value fails with a ClassCastException before the tag check runs.
	 */
	public C_CrlIdentifier(C_DERObject crlIdentifierDER) throws Exception {
		C_Logger.doAssert(crlIdentifierDER.getTagno() == SEQUENCE);
		Iterator<C_DERObject> it = crlIdentifierDER.getChildrenIt();
		crlissuer = new C_Name(it.next());
		crlIssuedTime = (T_UTC_TIME) it.next().getValue();
		C_Logger.doAssert(crlIssuedTime.getTagNumber() == UTC_TIME);
		if (it.hasNext()) {
			// A third child is taken to be the number; any children after it are ignored.
			crlNumber = (T_INTEGER) it.next().getValue();
		}
	}

	public C_CrlIdentifier(C_Name crlissuer, T_UTC_TIME crlIssuedTime,
			T_INTEGER crlNumber) {
		super();
		this.crlissuer = crlissuer;
		this.crlIssuedTime = crlIssuedTime;
		this.crlNumber = crlNumber;
	}

	/**
	 * With this constructor crlNumber stays null, so encodeDER, toString and toXML all skip it.
	 */
	public C_CrlIdentifier(C_Name crlissuer, T_UTC_TIME crlIssuedTime) {
		super();
		this.crlissuer = crlissuer;
		this.crlIssuedTime = crlIssuedTime;
	}

	/**
	 * This will build SEQUENCE (crlissuer, crlIssuedTime, crlNumber (if not
	 * null))
	 */
	@Override
	public byte[] encodeDER() throws Exception {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// Field order must match the parsing constructor, which reads issuer, time, number
		// positionally; reordering these writes would make re-parsed objects mismatch.
		baos.write(crlissuer.encodeDER());
		baos.write(crlIssuedTime.encodeDER());
		if (crlNumber != null) {
			baos.write(crlNumber.encodeDER());
		}
		return TagWithSEQUENCE(baos.toByteArray());
	}

	public T_UTC_TIME getCrlIssuedTime() {
		return crlIssuedTime;
	}

	public T_INTEGER getCrlNumber() {
		return crlNumber;
	}

	public C_Name getCrlissuer() {
		return crlissuer;
	}

	@Override
	public String toString() {
		String str = "Yayinlayan : " + crlissuer.commonName()
				+ ", Yayin Zamani : " + crlIssuedTime.toString();
		if (crlNumber != null) {
			str += ", Numarasi : " + crlNumber.toString();
		}
		return str;
	}

	@Override
	public void toXML(Node parentXML) {
		Element thisXML = createThisXML(parentXML);
		crlissuer.toXML(thisXML);
		C_Util.createChild(thisXML, "CrlIssuedTime").setTextContent(
				crlIssuedTime.toString());
		if (crlNumber != null) {
			C_Util.createChild(thisXML, "CrlNumber").setTextContent(
					crlNumber.toString());
		}
	}

}
