/*
 * Wraps a single DER string value as display text: parsing takes the string straight from the DER
 * object, encoding emits that string's own DER bytes with no extra tag, and XML output writes its
 * value as element text.
 */
package tr.com.cs.signer.cert.ext;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import tr.com.cs.signer.der.C_DEREncodable;
import tr.com.cs.signer.der.C_DERObject;
import tr.com.cs.signer.der.T_STRING;

public class C_DisplayText extends C_DEREncodable {
	T_STRING text;

	public C_DisplayText(C_DERObject derObject) throws Exception {
		this.text = (T_STRING) derObject.getValue();
	}

	public C_DisplayText(T_STRING text) throws Exception {
		this.text = text;
	}

	@Override
	public byte[] encodeDER() throws Exception {
		return text.encodeDER();
	}

	public T_STRING getText() {
		return text;
	}

	@Override
	public void toXML(Node parentXML) {
		Element thisXML = createThisXML(parentXML);
		thisXML.setTextContent(text.getValue());
	}
}
