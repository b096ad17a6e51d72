/*
 * Parses and re-encodes the status block of a time-stamp response: a status integer, an optional
 * free-text message and optional failure bits. C_TSUtil reads the status field directly and
 * accepts a response only when it is zero, while toXML renders the number through the statusExpl
 * table.
 */
package tr.com.cs.signer.ts;

import java.io.ByteArrayOutputStream;
import java.util.Iterator;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import tr.com.cs.signer.der.C_DEREncodable;
import tr.com.cs.signer.der.C_DERObject;
import tr.com.cs.signer.der.T_BITSTRING;
import tr.com.cs.signer.der.T_INTEGER;
import tr.com.cs.signer.util.C_Logger;
import tr.com.cs.signer.util.C_Util;

public class C_PKIStatusInfo extends C_DEREncodable {
	T_INTEGER status;
	C_PKIFreeText statusString;
	T_BITSTRING failInfo;
	
	/**
	 * Indexed by the status value, so entry 0 describes granted, 1 granted with modifications, and
	 * so on up to entry 5.
	 */
	static String[] statusExpl = new String[]{
		"granted-- when the PKIStatus contains the value zero a TimeStampToken, as requested, is present.",
		"grantedWithMods-- when the PKIStatus contains the value one a TimeStampToken,with modifications, is present." ,
		"rejection","waiting" ,
		"revocationWarning-- this message contains a warning that a revocation is imminent" ,
		"revocationNotification"};
	public C_PKIStatusInfo(final C_DERObject pStatusInfo) throws Exception {
		C_Logger.doAssert (pStatusInfo.getTagno() == SEQUENCE);
		final Iterator<C_DERObject> it = pStatusInfo.getChildrenIt();
		// The first child is always taken as the status. Each later child is classified by tag
		// alone, whatever its position: a BIT STRING becomes failInfo and anything else is parsed
		// as free text.
		status = (T_INTEGER) it.next().getValue();
		while (it.hasNext()){
			final C_DERObject so = it.next();
			if (so.getTagno() == BIT_STRING)
				failInfo = (T_BITSTRING) so.getValue();
			else 
				statusString = new C_PKIFreeText(so);
		}
	}
	
	/**
	 * Output order is status, text, then failure bits, so it can differ from the input order the
	 * constructor accepted.
	 */
	public byte[] encodeDER() throws Exception {
		final ByteArrayOutputStream baos = new ByteArrayOutputStream();
		baos.write(status.encodeDER());
		if (statusString != null)
			baos.write(statusString.encodeDER());
		if (failInfo != null)
			baos.write(failInfo.encodeDER());
		return TagWithSEQUENCE(baos.toByteArray());
	}

	public void toXML(Node pParent) {
		final Element node = createThisXML(pParent);
		// A status of 2, for example, is written as the text "rejection" rather than as the
		// number.
		C_Util.createChild(node,"status").setTextContent(statusExpl[status.intValue()]);
		if (statusString != null)
			statusString.toXML(node);
		if (failInfo != null)
			C_Util.createChild(node,"failInfo").setTextContent(failInfo.toString());
	}
}
