/*
 * Stands for a compliance statement that carries no data: the constructor reads nothing, encoding
 * yields zero bytes, XML output adds nothing, and toString returns a fixed message.
 */
package tr.com.cs.signer.cert.ext;

import org.w3c.dom.Node;

import tr.com.cs.signer.der.C_DEREncodable;
import tr.com.cs.signer.der.C_DERObject;

public class C_QCCompliance extends C_DEREncodable {
	public C_QCCompliance(C_DERObject derObject) throws Exception {
	}

	@Override
	public byte[] encodeDER() throws Exception {
		return new byte[0];
	}

	@Override
	public String toString() {
		return "Sertifika ETSI Uyumludur";
	}

	@Override
	public void toXML(Node parentXML) {
	}
}
