/*
 * Keeps the two tagged parts of an EDIPartyName as raw DER objects, re-emits them without an outer
 * tag, and shows their string values in XML.
 */
package tr.com.cs.signer.cms;

import java.io.ByteArrayOutputStream;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import tr.com.cs.signer.der.C_DEREncodable;
import tr.com.cs.signer.der.C_DERObject;
import tr.com.cs.signer.util.C_Util;

//	EDIPartyName ::= SEQUENCE { nameAssigner [0] DirectoryString OPTIONAL,
//	                            partyName    [1] DirectoryString }
//	GeneralName icinde [5] ile ortulu (implicit) etiketlidir; encodeDER yalnizca
//	icerigi verir, etiketi C_GeneralName ekler.
public class C_EDIPartyName extends C_DEREncodable {

	C_DERObject nameAssigner;

	C_DERObject partyName;

	/**
	 * Children are told apart only by tag: [0] becomes nameAssigner and any other tag becomes
	 * partyName.
	 */
	public C_EDIPartyName(C_DERObject ediPartyNameDER) throws Exception {
		for (C_DERObject child : ediPartyNameDER.getChildren()) {
			if (child.getTagno() == 0)
				nameAssigner = child;
			else
				partyName = child;
		}
	}

	/**
	 * partyName must be set before encoding. nameAssigner is written first, and only when present,
	 * which keeps the ASN.1 order.
	 */
	public byte[] encodeDER() throws Exception {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		if (nameAssigner != null)
			baos.write(nameAssigner.encodeDER());
		baos.write(partyName.encodeDER());
		return baos.toByteArray();
	}

	public void toXML(Node parentXML) {
		Element thisXML = createThisXML(parentXML);
		// getChild(0) reaches the DirectoryString inside the explicit tag wrapper.
		if (nameAssigner != null)
			C_Util.createChild(thisXML, "NameAssigner").setTextContent(nameAssigner.getChild(0).getValue().toString());
		C_Util.createChild(thisXML, "PartyName").setTextContent(partyName.getChild(0).getValue().toString());
	}
}
