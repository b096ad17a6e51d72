/*
 * Keeps an "other" revocation reference as a type OID plus an uninterpreted DER element. Parsing
 * and re-encoding preserve both parts as given. Only the type is written to XML.
 */
package tr.com.cs.signer.crl;

import java.io.ByteArrayOutputStream;
import java.util.Iterator;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import tr.com.cs.signer.der.C_DEREncodable;
import tr.com.cs.signer.der.C_DERObject;
import tr.com.cs.signer.der.T_OBJECTIDENTIFIER;
import tr.com.cs.signer.util.C_Logger;
import tr.com.cs.signer.util.C_Util;

public class C_OtherRevRefs extends C_DEREncodable {

	T_OBJECTIDENTIFIER otherRevRefType;

	C_DERObject otherRevRefs;

	public C_OtherRevRefs(C_DERObject otherRevRefsDER) throws Exception {
		C_Logger.doAssert(otherRevRefsDER.getTagno() == SEQUENCE);
		Iterator<C_DERObject> it = otherRevRefsDER.getChildrenIt();
		otherRevRefType = (T_OBJECTIDENTIFIER) it.next().getValue();
		// The second child is stored as the raw DER object and is never decoded, so encodeDER
		// reproduces it by delegating to that object's own re-encoding. The assert rejects any
		// third child.
		otherRevRefs = it.next();
		C_Logger.doAssert(!it.hasNext());
	}

	@Override
	public byte[] encodeDER() throws Exception {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		baos.write(otherRevRefType.encodeDER());
		baos.write(otherRevRefs.encodeDER());
		return TagWithSEQUENCE(baos.toByteArray());
	}
	
	@Override
	public void toXML(Node parentXML) {
		Element thisXML = createThisXML(parentXML);
		C_Util.createChild(thisXML, "OtherRevRefType").setTextContent(otherRevRefType.toString());
	}
}
