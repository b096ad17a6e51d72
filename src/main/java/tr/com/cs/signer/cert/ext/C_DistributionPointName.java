/*
 * Holds the choice inside a distribution point: either a full set of general names or a name
 * relative to the issuer, selected by the context tag number of the wrapping DER object. Parsing
 * builds one member per child. encodeDER re-wraps whichever member is set under context tag 0 or
 * 1, and toXML emits the set member.
 */
package tr.com.cs.signer.cert.ext;

import java.util.Iterator;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import tr.com.cs.signer.cms.C_GeneralNames;
import tr.com.cs.signer.cms.C_RelativeDistinguishedName;
import tr.com.cs.signer.der.C_DEREncodable;
import tr.com.cs.signer.der.C_DERObject;
import tr.com.cs.signer.der.C_DERUtil;
import tr.com.cs.signer.util.C_Logger;

public class C_DistributionPointName extends C_DEREncodable {
	// 0. : fullName
	// 1. : nameRelativeToCRLIssuer
	C_GeneralNames fullName;
	C_RelativeDistinguishedName nameRelativeToCRLIssuer;

	public C_DistributionPointName(C_DERObject derObject) throws Exception {
		C_Logger.doAssert(derObject.getTClass() == CONTEXT);
		Iterator<C_DERObject> it = derObject.getChildrenIt();
		// The choice comes from the outer object's tag number, not the child's, so tag 0 fills
		// fullName and any other tag fills nameRelativeToCRLIssuer. With several children the last
		// one wins.
		while (it.hasNext()) {
			C_DERObject nextObject = it.next();
			if (derObject.getTagno() == 0) {
				fullName = new C_GeneralNames(nextObject);
			} else {
				nameRelativeToCRLIssuer = new C_RelativeDistinguishedName(
						nextObject);
			}
		}
	}

	@Override
	public byte[] encodeDER() throws Exception {
		// fullName takes precedence when both members are set. If neither is set, encoding throws
		// instead of producing an empty tag.
		if (fullName != null)
			return C_DERUtil.encode(CONTEXT, CONSTRUCTED, 0, fullName.encodeDER());
		if (nameRelativeToCRLIssuer != null)
			return C_DERUtil.encode(CONTEXT, CONSTRUCTED, 1, nameRelativeToCRLIssuer.encodeDER());

		throw new Exception(this.getClass().getSimpleName() + " class members are all null");
	}

	public C_GeneralNames getFullName() {
		return fullName;
	}

	public C_RelativeDistinguishedName getNameRelativeToCRLIssuer() {
		return nameRelativeToCRLIssuer;
	}

	@Override
	public void toXML(Node parentXML) {
		Element thisXML = createThisXML(parentXML);
		if (fullName != null) {
			fullName.toXML(thisXML);
		}
		if (nameRelativeToCRLIssuer != null) {
			nameRelativeToCRLIssuer.toXML(thisXML);
		}
	}
}
