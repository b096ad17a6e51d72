/*
 * Models a policy qualifier as a SEQUENCE of a qualifier identifier and one qualifier, which
 * C_Qualifier resolves to either a CPS URI string or a user notice. It parses and re-encodes that
 * pair. getAsString and toXML render the identifier through T_Extension.namesGet, together with
 * whichever qualifier form is present.
 */
package tr.com.cs.signer.cert.ext;

import java.io.ByteArrayOutputStream;
import java.util.Iterator;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import tr.com.cs.signer.der.C_DEREncodable;
import tr.com.cs.signer.der.C_DERObject;
import tr.com.cs.signer.der.T_OBJECTIDENTIFIER;
import tr.com.cs.signer.util.C_Logger;
import tr.com.cs.signer.util.C_Util;

public class C_PolicyQualifierInfo extends C_DEREncodable {
	public T_OBJECTIDENTIFIER policyQualifierId;
	public C_Qualifier qualifier;

	public C_PolicyQualifierInfo(C_DERObject derObject) throws Exception {
		C_Logger.doAssert(derObject.getTagno() == SEQUENCE);
		Iterator<C_DERObject> it = derObject.getChildrenIt();
		policyQualifierId = (T_OBJECTIDENTIFIER) it.next().getValue();
		qualifier = new C_Qualifier(it.next());
		// Exactly two children are expected, and the assertion flags any extra element after the
		// qualifier.
		C_Logger.doAssert(!it.hasNext());
	}

	public C_PolicyQualifierInfo(T_OBJECTIDENTIFIER policyQualifierId,
			C_Qualifier qualifier) throws Exception {
		this.policyQualifierId = policyQualifierId;
		this.qualifier = qualifier;
	}

	@Override
	public byte[] encodeDER() throws Exception {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		if (policyQualifierId != null) {
			baos.write(policyQualifierId.encodeDER());
		}
		if (qualifier != null) {
			baos.write(qualifier.encodeDER());
		}
		return TagWithSEQUENCE(baos.toByteArray());
	}

	/**
	 * For a CPS qualifier this gives, for example, the mapped identifier name, then " - ", then
	 * the URI. The qualifier must be non-null because its fields are read directly.
	 */
	public String getAsString() {
		String pstr = T_Extension.namesGet(policyQualifierId.toString());
		if (qualifier.cPSuri != null)
			pstr += " - " + qualifier.cPSuri.getValue();
		
		if (qualifier.userNotice != null)
			pstr += " - " + qualifier.userNotice.getAsString();
		
		return pstr;
	}

	public C_Qualifier getQualifier() {
		return qualifier;
	}

	@Override
	public void toXML(Node parentXML) {
		Element thisXML = createThisXML(parentXML);
		C_Util.createChild(thisXML, "PolicyQualifierId").setTextContent(
				T_Extension.namesGet(policyQualifierId.toString()));
		qualifier.toXML(thisXML);
	}
}
