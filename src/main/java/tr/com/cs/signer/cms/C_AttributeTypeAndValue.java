/*
 * Holds one attribute as an OID type and a DER value, either given directly or parsed from a
 * two-element SEQUENCE, and writes it back as that SEQUENCE. Text and XML output show the type
 * through T_Attribute's name lookup.
 */
package tr.com.cs.signer.cms;

import java.io.ByteArrayOutputStream;
import java.util.Iterator;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import tr.com.cs.signer.attr.type.T_Attribute;
import tr.com.cs.signer.der.C_DEREncodable;
import tr.com.cs.signer.der.C_DERObject;
import tr.com.cs.signer.der.T_OBJECTIDENTIFIER;
import tr.com.cs.signer.util.C_Logger;
import tr.com.cs.signer.util.C_Util;

public class C_AttributeTypeAndValue extends C_DEREncodable {
	
	T_OBJECTIDENTIFIER type;
	C_DEREncodable  value;
	
	public C_AttributeTypeAndValue(T_OBJECTIDENTIFIER type, C_DEREncodable  value) {
		this.type=type;
		this.value=value;
	}
	
	/**
	 * Asserts exactly two children: the first is read as the OID type, and the second is kept as
	 * whatever value it decodes to.
	 */
	public C_AttributeTypeAndValue(C_DERObject nameDER) throws Exception {
		C_Logger.doAssert(nameDER.getTagno()==SEQUENCE);
		C_Logger.doAssert(nameDER.getChildren().size()==2);
		Iterator<C_DERObject> it = nameDER.getChildrenIt();
		type=(T_OBJECTIDENTIFIER) it.next().getValue();
		value=it.next().getValue();
	}
	
	@Override
	public byte[] encodeDER() throws Exception {
		ByteArrayOutputStream baos=new ByteArrayOutputStream();
		baos.write(type.encodeDER());
		baos.write(value.encodeDER());
		return TagWithSEQUENCE(baos.toByteArray());
	}
	
	public T_OBJECTIDENTIFIER getType() {
		return type;
	}
	
	public C_DEREncodable getValue() {
		return value;
	}
	
	@Override
	public String toString() {
		// The result ends with a space after the value, which separates consecutive pairs when
		// their strings are joined.
		return T_Attribute.getAttrName(type.toString()) + "=" + value.toString() + " ";
	}
	
	@Override
	public void toXML(Node parentXML) {
		Element thisXML=C_Util.createChild(parentXML, "Attr");
		thisXML.setAttribute("key", T_Attribute.getAttrName(type.toString()));
		thisXML.setTextContent(value.toString());
	}

}
