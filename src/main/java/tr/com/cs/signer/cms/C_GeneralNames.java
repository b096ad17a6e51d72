/*
 * Holds a GeneralNames value, an ordered list of C_GeneralName entries, and remembers the tag
 * class and number it was parsed with. This lets an implicitly tagged instance encode back under
 * its own tag rather than as a plain SEQUENCE. Parsing builds one entry per child, and encodeDER
 * joins the entries' encodings in list order.
 */
package tr.com.cs.signer.cms;

import java.io.ByteArrayOutputStream;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import tr.com.cs.signer.der.C_DEREncodable;
import tr.com.cs.signer.der.C_DERObject;
import tr.com.cs.signer.der.C_DERUtil;

//	X.509
//
//	SubjectAltName ::= GeneralNames
//
//	GeneralNames ::= SEQUENCE SIZE (1..MAX) OF GeneralName

public class C_GeneralNames extends C_DEREncodable {

	Collection<C_GeneralName> genNames;
	/**
	 * Taken from the parsed object so that encodeDER reproduces its tag; the single-name
	 * constructor uses UNIVERSAL SEQUENCE.
	 */
	int tagClass;
	int tagNumber;

	public C_GeneralNames(C_DERObject derObject) throws Exception {
		genNames = new LinkedList<C_GeneralName>();
		tagClass = derObject.getTClass();
		tagNumber = derObject.getTagno();
		Iterator<C_DERObject> it = derObject.getChildrenIt();
		while (it.hasNext())
			genNames.add(new C_GeneralName(it.next()));
	}

	public C_GeneralNames(C_GeneralName gn) {
		genNames = new LinkedList<C_GeneralName>();
		tagClass = UNIVERSAL;
		tagNumber = SEQUENCE;
		genNames.add(gn);
	}
	
	public byte[] encodeDER() throws Exception {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		for (C_GeneralName gn : genNames)
			baos.write(gn.encodeDER());
		return C_DERUtil.encode(tagClass, CONSTRUCTED, tagNumber, baos.toByteArray());
	}

	public Collection<C_GeneralName> getGenNames() {
		return genNames;
	}

	/**
	 * Each name is preceded by a space, so two names a and b give " a b", and an empty list gives
	 * "".
	 */
	public String getNamesString() {
		String s = "";
		for (C_GeneralName gn : genNames)
			s += " " + gn.getNameString();
		
		return s;
	}
	
	public void toXML(Node parentXML) {
		Element thisXML = createThisXML(parentXML);
		for (C_GeneralName gn : genNames)
			gn.toXML(thisXML);
	}
}
