/*
 * Keeps a single DER string value: the constructor takes the string from the DER object, encodeDER
 * returns that string's own encoding, and both toString and toXML expose its plain text value.
 */
package tr.com.cs.signer.cert.ext;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import tr.com.cs.signer.der.C_DEREncodable;
import tr.com.cs.signer.der.C_DERObject;
import tr.com.cs.signer.der.T_STRING;

public class C_KamuNSI extends C_DEREncodable {
	T_STRING ibare;

	public C_KamuNSI(C_DERObject derObject) throws Exception {
		this.ibare = (T_STRING) derObject.getValue();
	}

	@Override
	public byte[] encodeDER() throws Exception {
		return ibare.encodeDER();
	}

	@Override
	public String toString() {
		return ibare.getValue();
	}

	@Override
	public void toXML(Node parentXML) {
		Element thisXML = createThisXML(parentXML);
		thisXML.setTextContent(ibare.getValue());
	}
}
