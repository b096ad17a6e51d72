/*
 * Models a distribution point as a SEQUENCE whose optional members are context-tagged: tag 0 holds
 * the point name, tag 1 the reasons bit string and tag 2 the issuer names. The constructor
 * dispatches on each child's tag number and leaves absent members null. encodeDER and toXML emit
 * only the non-null members, in tag order 0, 1, 2.
 */
package tr.com.cs.signer.cert.ext;

import java.io.ByteArrayOutputStream;
import java.util.Iterator;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import tr.com.cs.signer.cms.C_GeneralNames;
import tr.com.cs.signer.der.C_DEREncodable;
import tr.com.cs.signer.der.C_DERObject;
import tr.com.cs.signer.der.C_DERUtil;
import tr.com.cs.signer.der.T_BITSTRING;
import tr.com.cs.signer.util.C_Logger;
import tr.com.cs.signer.util.C_Util;

public class C_DistributionPoint extends C_DEREncodable {
	C_DistributionPointName distributionPoint;
	T_BITSTRING reasons;
	C_GeneralNames cRLIssuer;

	public C_DistributionPoint(C_DERObject derObject) throws Exception {
		C_Logger.doAssert(derObject.getTagno() == SEQUENCE);
		Iterator<C_DERObject> it = derObject.getChildrenIt();
		// Children may come in any order or be absent. A child with a tag number other than 0, 1
		// or 2 passes the class check but is ignored, and a repeated tag overwrites the earlier
		// value.
		while (it.hasNext()) {
			C_DERObject nextObject = it.next();
			C_Logger.doAssert(nextObject.getTClass() == CONTEXT);
			if (nextObject.getTagno() == 0) {
				distributionPoint = new C_DistributionPointName(nextObject);
			} else if (nextObject.getTagno() == 1) {
				reasons = (T_BITSTRING) nextObject.getValue();
			} else if (nextObject.getTagno() == 2) {
				cRLIssuer = new C_GeneralNames(nextObject);
			}
		}
	}

	@Override
	public byte[] encodeDER() throws Exception {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// Each present member gets its own constructed context tag so a reader can tell them
		// apart. With all three members null the result is an empty SEQUENCE.
		if (distributionPoint != null) {
			baos.write(C_DERUtil.encode(CONTEXT, CONSTRUCTED, 0, distributionPoint.encodeDER()));
		}
		if (reasons != null) {
			baos.write(C_DERUtil.encode(CONTEXT, CONSTRUCTED, 1, reasons.encodeDER()));
		}
		if (cRLIssuer != null) {
			baos.write(C_DERUtil.encode(CONTEXT, CONSTRUCTED, 2, cRLIssuer.encodeDER()));
		}
		return TagWithSEQUENCE(baos.toByteArray());
	}

	public C_GeneralNames getCRLIssuer() {
		return cRLIssuer;
	}

	public C_DistributionPointName getDistributionPoint() {
		return distributionPoint;
	}

	public T_BITSTRING getReasons() {
		return reasons;
	}

	@Override
	public void toXML(Node parentXML) {
		Element thisXML = createThisXML(parentXML);
		if (distributionPoint != null) {
			distributionPoint.toXML(thisXML);
		}
		if (reasons != null) {
			C_Util.createChild(thisXML, "reasons").setTextContent(reasons.toString());
		}
		if (cRLIssuer != null) {
			cRLIssuer.toXML(thisXML);
		}
	}
}
