/*
 * Models an OCSP request as a SEQUENCE of the to-be-signed request and an optional signature. It
 * is either parsed from DER or built for one certificate, then written out by encodeDER.
 */
package tr.com.cs.signer.ocsp;

import java.io.ByteArrayOutputStream;
import java.util.Iterator;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import tr.com.cs.signer.cert.C_Certificate;
import tr.com.cs.signer.der.C_DEREncodable;
import tr.com.cs.signer.der.C_DERObject;
import tr.com.cs.signer.der.C_DERUtil;
import tr.com.cs.signer.util.C_Logger;

public class C_OCSPRequest extends C_DEREncodable {
	C_TBSRequest tbsRequest;
	C_Signature optionalSignature;

	/**
	 * At most two children are accepted; a third fails the final assertion.
	 */
	public C_OCSPRequest(C_DERObject derObject) throws Exception {
		C_Logger.doAssert(derObject.getTagno() == SEQUENCE);
		Iterator<C_DERObject> it = derObject.getChildrenIt();

		this.tbsRequest = new C_TBSRequest(it.next());

		if (it.hasNext()) {
			this.optionalSignature = new C_Signature(it.next());
		}
		C_Logger.doAssert(!it.hasNext());
	}

	/**
	 * The built request has no signature, so encodeDER emits only the request body inside the
	 * outer SEQUENCE.
	 */
	public C_OCSPRequest(C_Certificate cert) throws Exception {
		this.tbsRequest = new C_TBSRequest(cert);
	}

	public byte[] encodeDER() throws Exception {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();

		baos.write(this.tbsRequest.encodeDER());
		// The signature goes under an explicit constructed [0] tag.
		if (this.optionalSignature != null) {
			baos.write(C_DERUtil.encode(CONTEXT, CONSTRUCTED, 0,
					this.optionalSignature.encodeDER()));
		}
		return TagWithSEQUENCE(baos.toByteArray());
	}

	public void toXML(Node parentXML) {
		Element thisXML = createThisXML(parentXML);
		tbsRequest.toXML(thisXML);
		if(optionalSignature!=null)
			optionalSignature.toXML(thisXML);
	}
}
