/*
 * Represents one access description as a two-element DER SEQUENCE: an object identifier naming the
 * access method, then a general name giving the location. The constructor reads the children in
 * that fixed order. encodeDER writes them back in the same order inside a SEQUENCE tag. toString
 * and toXML turn the method identifier into a readable label through C_Ocsp.namesGet.
 */
package tr.com.cs.signer.cert.ext;

import java.io.ByteArrayOutputStream;
import java.util.Iterator;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import tr.com.cs.signer.cms.C_GeneralName;
import tr.com.cs.signer.der.C_DEREncodable;
import tr.com.cs.signer.der.C_DERObject;
import tr.com.cs.signer.der.T_OBJECTIDENTIFIER;
import tr.com.cs.signer.ocsp.C_Ocsp;
import tr.com.cs.signer.util.C_Logger;

public class C_AccessDescription extends C_DEREncodable {
	T_OBJECTIDENTIFIER accessMethod;
	C_GeneralName accessLocation;

	/**
	 * The method must come first and the location second. A missing child makes it.next() throw,
	 * and a first child that is not an object identifier fails the cast.
	 */
	public C_AccessDescription(C_DERObject derObject) throws Exception {
		C_Logger.doAssert(derObject.getTagno() == SEQUENCE);
		Iterator<C_DERObject> it = derObject.getChildrenIt();
		accessMethod = (T_OBJECTIDENTIFIER) it.next().getValue();
		accessLocation = new C_GeneralName(it.next());
	}

	@Override
	public byte[] encodeDER() throws Exception {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		baos.write(accessMethod.encodeDER());
		baos.write(accessLocation.encodeDER());
		return TagWithSEQUENCE(baos.toByteArray());
	}

	public C_GeneralName getAccessLocation() {
		return accessLocation;
	}

	public void setAccessLocation(C_GeneralName accessLocation) {
		this.accessLocation = accessLocation;
	}

	public T_OBJECTIDENTIFIER getAccessMethod() {
		return accessMethod;
	}

	public void setAccessMethod(T_OBJECTIDENTIFIER accessMethod) {
		this.accessMethod = accessMethod;
	}

	@Override
	public String toString() {
		return C_Ocsp.namesGet(accessMethod.toString()) + " - "
				+ C_Ocsp.namesGet(accessLocation.getNameString());
	}

	@Override
	public void toXML(Node parentXML) {
		Element thisXML = createThisXML(parentXML);
		thisXML.setAttribute("accessMethod",
				C_Ocsp.namesGet(accessMethod.toString()));
		accessLocation.toXML(thisXML);
	}
}
