/*
 * Holds one of two qualifier forms, chosen by the DER tag: a SEQUENCE is parsed as a user notice,
 * and otherwise an IA5 string is taken as a CPS URI. Each of the other two constructors sets one
 * form. encodeDER emits the user notice if present and otherwise the URI, and toXML writes
 * whichever is set.
 */
package tr.com.cs.signer.cert.ext;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import tr.com.cs.signer.der.C_DEREncodable;
import tr.com.cs.signer.der.C_DERObject;
import tr.com.cs.signer.der.T_STRING;
import tr.com.cs.signer.util.C_Logger;
import tr.com.cs.signer.util.C_Util;

public class C_Qualifier extends C_DEREncodable {
	T_STRING cPSuri;
	C_UserNotice userNotice;

	public C_Qualifier(C_DERObject derObject) throws Exception {
		if (derObject.getTagno() == SEQUENCE) {
			// This is the user notice.
			userNotice = new C_UserNotice(derObject);
		} else {
			C_Logger.doAssert(derObject.getTagno() == IA5_STRING);
			cPSuri = (T_STRING) derObject.getValue();
		}
	}

	public C_Qualifier(T_STRING cPSuri) throws Exception {
		this.cPSuri = cPSuri;
	}

	public C_Qualifier(C_UserNotice userNotice) throws Exception {
		this.userNotice = userNotice;
	}

	@Override
	public byte[] encodeDER() throws Exception {
		if (userNotice != null) {
			return userNotice.encodeDER();
		}
		// Reached only when userNotice is null, so cPSuri must be set at that point or this call
		// fails.
		return cPSuri.encodeDER();
	}

	public C_UserNotice getUserNotice() {
		return userNotice;
	}

	@Override
	public void toXML(Node parentXML) {
		Element thisXML = createThisXML(parentXML);
		if (cPSuri != null) {
			C_Util.createChild(thisXML, "CPSuri")
					.setTextContent(cPSuri.toString());
		} else if(userNotice!=null){
			userNotice.toXML(thisXML);
		}
		else
			C_Logger.error("Bu Structure'da HATA var.");
	}
}
