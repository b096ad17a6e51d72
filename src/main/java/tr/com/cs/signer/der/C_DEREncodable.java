/*
 * Base of every DER-encodable type. Subclasses supply encodeDER and toXML; the base derives
 * ordering, equality, hashing and the textual forms from those two methods. toString builds a
 * fresh XML document named after the class, fills it through toXML and serialises it.
 */
package tr.com.cs.signer.der;

import java.io.Serializable;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import tr.com.cs.signer.C_TabPrintible;
import tr.com.cs.signer.util.C_Util;

public abstract class C_DEREncodable extends C_TabPrintible implements
		I_DER_Tags, Comparable<C_DEREncodable>, Serializable {

	public static String toStr(VALIDITY v) {
		if (v == VALID)
			return "GECERLI";
		else if (v == INVALID)
			return "GE\u00c7ERS\u0130Z";
		else
			return "B\u0130L\u0130NM\u0130YOR";
	}

	/**
	 * The value 48 is 0x30, the identifier octet of a universal constructed SEQUENCE; 49 (0x31) is
	 * the identifier octet of a SET.
	 */
	public int SEQUENCE_TAG = 48;
	public int SET_TAG = 49;
	public int TAGLENGTH = 1;

	public byte[] TagWithSEQUENCE(byte[] data) throws Exception {
		return C_DERUtil.encode(UNIVERSAL, CONSTRUCTED, SEQUENCE, data);
	}

	public byte[] TagWithSET(byte[] data) throws Exception {
		return C_DERUtil.encode(UNIVERSAL, CONSTRUCTED, SET, data);
	}

	public abstract byte[] encodeDER() throws Exception;

	@Override
	public int compareTo(C_DEREncodable o) {
		// Ordering is by the two DER encodings as compared by C_Util.compare. An encoding failure
		// on either side yields -1, which equals relies on, so such objects never compare equal.
		try {
			return C_Util.compare(encodeDER(), o.encodeDER());
		} catch (Exception e) {
			return -1;
		}
	}

	public Element createThisXML(Node parentXML) {
		String name = this.getClass().getSimpleName();
		// Drops a two-character type prefix so that, for example, C_CrlIdentifier produces an
		// element named CrlIdentifier.
		if(name.startsWith("C_") == true || name.startsWith("T_") == true){
			name = name.substring(2);
		}
		return C_Util.createChild(parentXML, name);
	}

	public Element createThisXML(Node parentXML, String tag) {
		return C_Util.createChild(parentXML, tag);
	}

	@Override
	public boolean equals(Object obj) {
		return compareTo((C_DEREncodable) obj) == 0;
	}

	@Override
	public int hashCode() {
      return toString().hashCode();
	}

	@Override
	public String toString() {
		Node root = C_Util.createNewDocument(getClass().getSimpleName());
		toXML(root);
		return C_Util.xmlToString(root);
	}

	public String toString(String tabs) {
		return toString(tabs.length());
	}

	public String toString(int tabc) {
		Node root = C_Util.createNewDocument(getClass().getSimpleName());
		toXML(root);
		return C_Util.xmlToString(root, tabc);
	}

	public abstract void toXML(Node parentXML);

	public String xmlRep() {
		return C_Util.xmlToString(C_Util.getXML(this));
	}

}
