/*
 * Holds a revocation reference made of up to three optional parts: a CRL id list, an OCSP id list
 * and other revocation references. Each part sits in its own explicit context-specific tag [0],
 * [1] or [2]. Parsing unwraps each tagged element and dispatches on its tag number. Encoding
 * re-wraps whichever fields are non-null inside one SEQUENCE.
 */
package tr.com.cs.signer.crl;

import java.io.ByteArrayOutputStream;
import java.util.Iterator;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import tr.com.cs.signer.der.C_DEREncodable;
import tr.com.cs.signer.der.C_DERObject;
import tr.com.cs.signer.der.C_DERUtil;
import tr.com.cs.signer.ocsp.C_OcspListID;
import tr.com.cs.signer.util.C_Logger;

public class C_CrlOcspRef extends C_DEREncodable {

	private C_CRLListID crlids;
	private C_OcspListID ocspids;
	private C_OtherRevRefs otherRev;

	public C_CrlOcspRef(C_DERObject crlOcspRefDER) throws Exception {
		C_Logger.doAssert(crlOcspRefDER.getTagno() == SEQUENCE);
		Iterator<C_DERObject> it = crlOcspRefDER.getChildrenIt();
		// Each child must be a context-class wrapper holding exactly one inner element, which is
		// handed to the matching parser. Tag numbers other than 0, 1 and 2 pass the asserts and
		// are silently dropped. A repeated tag overwrites the earlier value.
		while (it.hasNext()) {
			C_DERObject derObj = it.next();
			C_Logger.doAssert(derObj.getTClass() == CONTEXT);
			C_Logger.doAssert(derObj.getChildren().size() == 1);
			C_DERObject derObjChild = derObj.getChildrenIt().next();
			if (derObj.getTagno() == 0) {
				this.crlids = new C_CRLListID(derObjChild);
			}
			if (derObj.getTagno() == 1) {
				this.ocspids = new C_OcspListID(derObjChild);
			}
			if (derObj.getTagno() == 2) {
				this.otherRev = new C_OtherRevRefs(derObjChild);
			}
		}
	}

	/**
	 * Each of the three part constructors fills only one field and leaves the other two null, so
	 * the encoding contains just that one tagged element.
	 */
	public C_CrlOcspRef(C_OcspListID ocspids) {
		super();
		this.ocspids = ocspids;
	}

	public C_CrlOcspRef(C_CRLListID crlids) {
		super();
		this.crlids = crlids;
	}

	public C_CrlOcspRef(C_OtherRevRefs otherRev) {
		super();
		this.otherRev = otherRev;
	}

	@Override
	public byte[] encodeDER() throws Exception {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// Output is always in tag order 0, 1, 2, whatever order the parsed input had; the wrapper
		// tags must stay in step with the numbers the parsing constructor checks.
		if (crlids != null) {
			baos.write(C_DERUtil.encode(CONTEXT, CONSTRUCTED, 0, crlids.encodeDER()));
		}
		if (ocspids != null) {
			baos.write(C_DERUtil.encode(CONTEXT, CONSTRUCTED, 1,ocspids.encodeDER()));
		}
		if (otherRev != null) {
			baos.write(C_DERUtil.encode(CONTEXT, CONSTRUCTED, 2, otherRev
					.encodeDER()));
		}
		return TagWithSEQUENCE(baos.toByteArray());
	}

	public C_CRLListID getCrlids() {
		return crlids;
	}

	public C_OcspListID getOcspids() {
		return ocspids;
	}

	public C_OtherRevRefs getOtherRev() {
		return otherRev;
	}
	
	@Override
	public String toString() {
		String str = "";
		if(crlids != null) str += "S\u0130L -> "  +crlids.toString();
		if(ocspids != null) str += "OCSP -> " +ocspids.toString();
		if(otherRev != null) str += "Di\u011fer -> " + otherRev.toString();
		return str;
	}

	@Override
	public void toXML(Node parentXML) {
		Element thisXML = createThisXML(parentXML);
		if(crlids != null) crlids.toXML(thisXML);
		if(ocspids != null) ocspids.toXML(thisXML);
		if(otherRev != null) otherRev.toXML(thisXML);
	}
}
