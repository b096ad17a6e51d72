/*
 * Holds the OCSP CertStatus choice. The constructor sets one of three fields from the context tag
 * ([0] good, [1] revoked, [2] unknown), and the is-methods and encodeDER test which field is
 * non-null. A tag outside 0 to 2 leaves all three null, and encodeDER then throws.
 */
package tr.com.cs.signer.ocsp;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import tr.com.cs.signer.der.C_DEREncodable;
import tr.com.cs.signer.der.C_DERObject;
import tr.com.cs.signer.der.C_DERUtil;
import tr.com.cs.signer.der.T_NULL;
import tr.com.cs.signer.util.C_Logger;
import tr.com.cs.signer.util.C_Util;

public class C_CertStatus extends C_DEREncodable {
	T_NULL good;

	C_RevokedInfo revoked;

	T_NULL unknown;

	public C_CertStatus(C_DERObject derObject) throws Exception {
		C_Logger.doAssert(derObject.getTClass() == CONTEXT);
		if (derObject.getTagno() == 0) {
			good = new T_NULL();
		}
		// revoked is implicitly tagged, so the [1] object itself is handed to C_RevokedInfo.
		if (derObject.getTagno() == 1)
			revoked = new C_RevokedInfo(derObject);
		else if (derObject.getTagno() == 2) {
			unknown = new T_NULL();
		}
	}

	/**
	 * Tried in the order good, revoked, unknown. revoked is written as a constructed [1] whose
	 * body is its own encoding.
	 */
	public byte[] encodeDER() throws Exception {
		// good ve unknown IMPLICIT NULL: icerik bos
		if (this.good != null)
			return C_DERUtil.encode(CONTEXT, PRIMITIVE, 0,
					new byte[0]);
		else if (this.revoked != null)
			return C_DERUtil.encode(CONTEXT, CONSTRUCTED, 1,
					this.revoked.encodeDER());
		else if (this.unknown != null)
			return C_DERUtil.encode(CONTEXT, PRIMITIVE, 2,
					new byte[0]);

		throw new Exception("CertStatus te Anormal Durum.");
	}

	public C_RevokedInfo getRevoked() {
		return this.revoked;
	}

	public boolean isGood() {
		return this.good != null;
	}

	public boolean isRevoked() {
		return this.revoked != null;
	}

	public boolean isUnknown() {
		return this.unknown != null;
	}

	public void toXML(Node parentXML) {
		Element thisXML = createThisXML(parentXML);
		if (good != null) {
			C_Util.createChild(thisXML, "Good").setTextContent("true");
		}
		if (unknown != null) {
			C_Util.createChild(thisXML, "Unknown").setTextContent("true");
		}
		if (revoked != null) {
			revoked.toXML(thisXML);
		}
	}
}
