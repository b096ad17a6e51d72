/*
 * Parses one policy information entry: a SEQUENCE holding a policy identifier and, optionally, a
 * nested SEQUENCE of qualifier entries, each turned into a C_PolicyQualifierInfo. getValues
 * flattens the qualifiers into display strings through their getAsString. toXML writes the
 * identifier followed by every qualifier's XML under a PolicyQualifiers element.
 */
package tr.com.cs.signer.cert.ext;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import tr.com.cs.signer.der.C_DEREncodable;
import tr.com.cs.signer.der.C_DERObject;
import tr.com.cs.signer.der.T_OBJECTIDENTIFIER;
import tr.com.cs.signer.util.C_Logger;
import tr.com.cs.signer.util.C_Util;

public class C_PolicyInformation extends C_DEREncodable {
	T_OBJECTIDENTIFIER policyIdentifier;
	/**
	 * Starts empty rather than null. A policy without qualifiers therefore gives an empty list
	 * from getValues and an empty PolicyQualifiers element in XML.
	 */
	Collection<C_PolicyQualifierInfo> policyQualifiers = new LinkedList<C_PolicyQualifierInfo>();

	public C_PolicyInformation(C_DERObject derObject) throws Exception {
		C_Logger.doAssert(derObject.getTagno() == SEQUENCE);
		Iterator<C_DERObject> it = derObject.getChildrenIt();
		policyIdentifier = (T_OBJECTIDENTIFIER) it.next().getValue();
		// The qualifiers sequence is optional. Only the second child is examined, and anything
		// after it is ignored.
		if (it.hasNext()) {
			C_DERObject nextSeq = it.next();
			Iterator<C_DERObject> childrenIt = nextSeq.getChildrenIt();
			while (childrenIt.hasNext()) {
				policyQualifiers.add(new C_PolicyQualifierInfo(childrenIt
						.next()));
			}
		}
	}

	@Override
	public byte[] encodeDER() throws Exception {
		return null;
	}

	public T_OBJECTIDENTIFIER getPolicyIdentifier() {
		return policyIdentifier;
	}

	public Collection<C_PolicyQualifierInfo> getPolicyQualifiers() {
		return policyQualifiers;
	}

	public Collection<String> getValues() {
		Collection<String> values = new LinkedList<String>();
		for (C_PolicyQualifierInfo pq : policyQualifiers) {
			values.add(pq.getAsString());
		}
		return values;
	}

	@Override
	public void toXML(Node parentXML) {
		Element thisXML = createThisXML(parentXML);
		C_Util.createChild(thisXML, "PolicyIdentifier").setTextContent(
				policyIdentifier.toString());
		if (policyQualifiers != null) {
			Element pqXML = C_Util.createChild(thisXML, "PolicyQualifiers");
			for (C_PolicyQualifierInfo pq : policyQualifiers) {
				pq.toXML(pqXML);
			}
		}
	}
}
