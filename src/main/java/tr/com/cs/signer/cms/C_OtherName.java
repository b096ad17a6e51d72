package tr.com.cs.signer.cms;

import java.io.ByteArrayOutputStream;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import tr.com.cs.signer.der.C_DEREncodable;
import tr.com.cs.signer.der.C_DERObject;
import tr.com.cs.signer.der.T_OBJECTIDENTIFIER;
import tr.com.cs.signer.util.C_Util;

//	OtherName ::= SEQUENCE { type-id OBJECT IDENTIFIER, value [0] EXPLICIT ANY DEFINED BY type-id }
//	GeneralName icinde [0] ile ortulu (implicit) etiketlidir; encodeDER yalnizca
//	icerigi verir, etiketi C_GeneralName ekler.
public class C_OtherName extends C_DEREncodable {

	T_OBJECTIDENTIFIER typeId;

	C_DERObject value;

	public C_OtherName(C_DERObject otherNameDER) throws Exception {
		typeId = (T_OBJECTIDENTIFIER) otherNameDER.getChild(0).getValue();
		value = otherNameDER.getChild(1);
	}

	public byte[] encodeDER() throws Exception {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		baos.write(typeId.encodeDER());
		baos.write(value.encodeDER());
		return baos.toByteArray();
	}

	public void toXML(Node parentXML) {
		Element thisXML = createThisXML(parentXML);
		C_Util.createChild(thisXML, "TypeId").setTextContent(typeId.toString());
		value.toXML(thisXML, "Value");
	}
}
