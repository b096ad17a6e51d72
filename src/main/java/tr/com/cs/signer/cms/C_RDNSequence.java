/*
 * Holds a distinguished name as an ordered list of relative distinguished names. The list is
 * filled from DER, or left empty by the no-argument constructor so that callers can add to the
 * public list.
 */
package tr.com.cs.signer.cms;

import java.io.ByteArrayOutputStream;
import java.util.LinkedList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import tr.com.cs.signer.der.C_DEREncodable;
import tr.com.cs.signer.der.C_DERObject;

//	RDNSequence ::= SEQUENCE OF RelativeDistinguishedName
//	Okundugu sirada tutulur ve ayni sirada yazilir, boylece imzali yapilarda
//	kodlama birebir korunur.
public class C_RDNSequence extends C_DEREncodable {

	public List<C_RelativeDistinguishedName> rdnames = new LinkedList<C_RelativeDistinguishedName>();

	public C_RDNSequence() {
	}

	public C_RDNSequence(C_DERObject derObject) throws Exception {
		for (C_DERObject rdnDER : derObject.getChildren())
			rdnames.add(new C_RelativeDistinguishedName(rdnDER));
	}

	public byte[] encodeDER() throws Exception {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// An empty list encodes as an empty SEQUENCE; otherwise each RDN is written in list order.
		for (C_RelativeDistinguishedName rdn : rdnames)
			baos.write(rdn.encodeDER());
		return TagWithSEQUENCE(baos.toByteArray());
	}

	public void toXML(Node parentXML) {
		Element thisXML = createThisXML(parentXML);
		// Each RDN adds its own child element, in the same order as the encoding.
		for (C_RelativeDistinguishedName rdn : rdnames)
			rdn.toXML(thisXML);
	}
}
