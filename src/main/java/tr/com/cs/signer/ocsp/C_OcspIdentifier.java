/*
 * Holds an OCSP response identifier, the responder ID plus the producedAt time, and converts it
 * between DER SEQUENCE form, a parsed basic response and XML. The DER constructor and encodeDER
 * use the same field order, responder first and time second, so a parsed identifier re-encodes in
 * that shape.
 */
package tr.com.cs.signer.ocsp;

import java.io.ByteArrayOutputStream;
import java.util.Iterator;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import tr.com.cs.signer.der.C_DEREncodable;
import tr.com.cs.signer.der.C_DERObject;
import tr.com.cs.signer.der.T_GENERALIZED_TIME;
import tr.com.cs.signer.util.C_Logger;
import tr.com.cs.signer.util.C_Util;

public class C_OcspIdentifier extends C_DEREncodable {
	private C_ResponderID ocspResponderID;
	private T_GENERALIZED_TIME producedAt;

	public C_OcspIdentifier(C_DERObject ocspIdentifierDER) throws Exception {
		// Requires exactly two children, a responder ID and then a time. If the second child's
		// value is not a GeneralizedTime, the cast fails.
		C_Logger.doAssert(ocspIdentifierDER.getTagno()==SEQUENCE);
		C_Logger.doAssert(ocspIdentifierDER.getChildren().size()==2);
		
		Iterator<C_DERObject> it = ocspIdentifierDER.getChildrenIt();
		this.ocspResponderID = new C_ResponderID(it.next());
		this.producedAt = (T_GENERALIZED_TIME)it.next().getValue();
	} 

	/**
	 * Takes both fields from the response's tbsResponseData, so the identifier names the response
	 * it was built from.
	 */
	public C_OcspIdentifier(C_BasicOCSPResponse basicOCSPResponse) {
        this.ocspResponderID = basicOCSPResponse.getTbsResponseData().getResponderID();
        this.producedAt = basicOCSPResponse.getTbsResponseData().getProducedAt();
	}
	
	public C_OcspIdentifier(C_ResponderID ocspResponderID, T_GENERALIZED_TIME producedAt) {
		super();
		this.ocspResponderID = ocspResponderID;
		this.producedAt = producedAt;
	}

	public byte[] encodeDER() throws Exception {
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		os.write(ocspResponderID.encodeDER());
		os.write(producedAt.encodeDER());
		return TagWithSEQUENCE(os.toByteArray());
	}

	public C_ResponderID getOcspResponderID() {
		return ocspResponderID;
	}

	public T_GENERALIZED_TIME getProducedAt() {
		return producedAt;
	}

	/**
	 * Returns a fixed label, not the field values, so two identifiers cannot be told apart by
	 * toString.
	 */
	public String toString() {
		return "OCSP";
	}
	
	public void toXML(Node parentXML) {
		Element thisXML = createThisXML(parentXML);
		// The responder element is written only when a responder is set. ProducedAt is always
		// written.
		if(ocspResponderID!=null)
			ocspResponderID.toXML(thisXML);
		
		C_Util.createChild(thisXML, "ProducedAt").setTextContent(producedAt.toString());
	}
}
