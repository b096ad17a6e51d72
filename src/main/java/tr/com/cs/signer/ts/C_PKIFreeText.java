/*
 * Holds the strings of a PKIFreeText in read order, writes them back as a SEQUENCE, and shows each
 * one as a text element in XML.
 */
package tr.com.cs.signer.ts;

import java.io.ByteArrayOutputStream;
import java.util.LinkedList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import tr.com.cs.signer.der.C_DEREncodable;
import tr.com.cs.signer.der.C_DERObject;
import tr.com.cs.signer.der.T_STRING;
import tr.com.cs.signer.util.C_Logger;
import tr.com.cs.signer.util.C_Util;

/**
 * PKIFreeText ::= SEQUENCE SIZE (1..MAX) OF UTF8String
 */
public class C_PKIFreeText extends C_DEREncodable {

	List<T_STRING> texts = new LinkedList<T_STRING>();

	public C_PKIFreeText(final C_DERObject pText) throws Exception {
		// Every child must carry a string value, since any other type fails the T_STRING cast. An
		// empty SEQUENCE is accepted and gives an empty list.
		C_Logger.doAssert(pText.getTagno() == SEQUENCE);
		for (C_DERObject child : pText.getChildren())
			texts.add((T_STRING) child.getValue());
	}

	public byte[] encodeDER() throws Exception {
		final ByteArrayOutputStream baos = new ByteArrayOutputStream();
		for (T_STRING text : texts)
			baos.write(text.encodeDER());
		return TagWithSEQUENCE(baos.toByteArray());
	}

	public void toXML(Node pParent) {
		final Element node = createThisXML(pParent);
		for (T_STRING text : texts)
			C_Util.createChild(node, "text").setTextContent(text.getValue());
	}
}
