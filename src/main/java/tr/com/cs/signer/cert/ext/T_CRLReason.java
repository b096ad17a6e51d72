/*
 * Wraps a CRL reason code taken as an ENUMERATED from the DER object and names it through the
 * reasonsE table. Encoding returns the stored ENUMERATED's own bytes, so decoding and then
 * encoding keeps them unchanged.
 */
package tr.com.cs.signer.cert.ext;

import org.w3c.dom.Node;

import tr.com.cs.signer.der.C_DEREncodable;
import tr.com.cs.signer.der.C_DERObject;
import tr.com.cs.signer.der.T_ENUMERATED;
import tr.com.cs.signer.util.C_Util;

public class T_CRLReason extends C_DEREncodable {

	/**
	 * The reason code is the array index; entry 0 holds a local-language label, and the other
	 * entries hold the standard reason names.
	 */
	static String	reasonsE[]		= {	"Belirtilmemi\u015f", "keyCompromise", "cACompromise", "affiliationChanged", "superseded",
			"cessationOfOperation", "certificateHold", "unused", "removeFromCRL", "privilegeWithdrawn", "aACompromise"};

T_ENUMERATED reasonCode;
	
	
	public T_CRLReason(C_DERObject derValue) throws Exception {

		super();
		// A value that is not a T_ENUMERATED throws ClassCastException.
		reasonCode=(T_ENUMERATED)derValue.getValue();
	}

	/* (non-Javadoc)
	 * @see tr.com.cs.signer.der.C_DEREncodable#encodeDER()
	 */
	@Override
	public byte[] encodeDER() throws Exception {

		return reasonCode.encodeDER();
	}
	@Override
	public String toString() { 
		// Codes must lie in 0..10 (7 is unused), or the lookup throws ArrayIndexOutOfBoundsException. Example:
		// code 1 gives "keyCompromise(1)".
		return reasonsE[reasonCode.intValue()]+"("+reasonCode.intValue()+")"; 
	} 

	@Override
	public void toXML(Node parentXML) {
		// This uses the same lookup as toString but without the numeric suffix, so code 4 gives
		// the element text "superseded".
		C_Util.createChild(parentXML,"CRLReason").
		setTextContent(reasonsE[reasonCode.intValue()]);
		
	}
}
