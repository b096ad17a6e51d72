/*
 * Identifies a certificate by its issuer name and serial number. It is parsed from a two-element
 * SEQUENCE (the name first, then the integer) or built from the two parts, and it encodes back as
 * a SEQUENCE in that same order.
 */
package tr.com.cs.signer.cms;

import java.io.ByteArrayOutputStream;
import java.util.Iterator;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import tr.com.cs.signer.der.C_DEREncodable;
import tr.com.cs.signer.der.C_DERObject;
import tr.com.cs.signer.der.T_INTEGER;
import tr.com.cs.signer.util.C_Logger;
import tr.com.cs.signer.util.C_Util;

public class C_IssuerAndSerialNumber extends C_DEREncodable {

	private C_Name issuer;
	private T_INTEGER serialNumber;

	/**
	 * Requires exactly two children in order; if the second does not decode to a T_INTEGER, the
	 * cast throws.
	 */
	public C_IssuerAndSerialNumber(C_DERObject issuerDER) throws Exception {
		C_Logger.doAssert(issuerDER.getTagno() == SEQUENCE);
		C_Logger.doAssert(issuerDER.getChildren().size() == 2);

		Iterator<C_DERObject> it = issuerDER.getChildrenIt();

		issuer = new C_Name(it.next());
		serialNumber = (T_INTEGER)it.next().getValue();
	}
	
	public C_IssuerAndSerialNumber(C_Name issuer, T_INTEGER serialNumber) {
		this.issuer = issuer;
		this.serialNumber = serialNumber;
	}
	
	public byte[] encodeDER() throws Exception {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		baos.write(issuer.encodeDER());
		baos.write(serialNumber.encodeDER());
		return TagWithSEQUENCE(baos.toByteArray());
	}

	public C_Name getIssuer() {
		return issuer;
	}

	public T_INTEGER getSerialNumber() {
		return serialNumber;
	}

	/**
	 * Shows only the issuer's common name, so issuers that share a CN print the same.
	 */
	public String toString() {
		return "Otorite(\u0130sim - Seri No) : " + issuer.commonName() + " - " + serialNumber.toString();
	}
	
	public void toXML(Node parentXML) {
		Element thisXML = createThisXML(parentXML);
		issuer.toXML(thisXML);
		
		Element snXML = C_Util.createChild(thisXML, "CertificateSerialNumber");
		snXML.setTextContent(serialNumber.toString());
	}
}
