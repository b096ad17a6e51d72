/*
 * Represents one entry of an OCSP request: the CertID of the certificate being asked about, plus
 * optional per-request extensions. It is built either by parsing DER or from a certificate.
 * encodeDER and toXML emit the extensions only when they are present.
 */
package tr.com.cs.signer.ocsp;

import java.io.ByteArrayOutputStream;
import java.util.Iterator;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import tr.com.cs.signer.cert.C_CertID;
import tr.com.cs.signer.cert.C_Certificate;
import tr.com.cs.signer.cert.C_Extensions;
import tr.com.cs.signer.der.C_DEREncodable;
import tr.com.cs.signer.der.C_DERObject;
import tr.com.cs.signer.der.C_DERUtil;
import tr.com.cs.signer.util.C_Logger;

/**
 * Request ::= SEQUENCE { reqCert CertID, singleRequestExtensions [0] EXPLICIT Extensions OPTIONAL }
 */
public class C_Request extends C_DEREncodable {

	C_CertID reqCert;

	C_Extensions singleRequestExtensions;

	public C_Request(C_DERObject derObject) throws Exception {
		C_Logger.doAssert(derObject.getTagno() == SEQUENCE);
		Iterator<C_DERObject> it = derObject.getChildrenIt();
		reqCert = new C_CertID(it.next());
		// The optional second child is the [0] explicit wrapper, and getChild(0) takes the
		// Extensions inside it.
		if (it.hasNext())
			singleRequestExtensions = new C_Extensions(it.next().getChild(0));
	}

	/**
	 * Sertifika ve yayincisindan CertID hesaplanir.
	 */
	public C_Request(C_Certificate cert) throws Exception {
		// No extensions are set here, so encoding yields a SEQUENCE holding only the CertID.
		reqCert = new C_CertID(cert, null);
	}

	@Override
	public byte[] encodeDER() throws Exception {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		baos.write(reqCert.encodeDER());
		if (singleRequestExtensions != null)
			baos.write(C_DERUtil.encode(CONTEXT, CONSTRUCTED, 0, singleRequestExtensions.encodeDER()));
		return TagWithSEQUENCE(baos.toByteArray());
	}

	@Override
	public void toXML(Node parentXML) {
		Element thisXML = createThisXML(parentXML);
		reqCert.toXML(thisXML);
		if (singleRequestExtensions != null)
			singleRequestExtensions.toXML(thisXML);
	}
}
