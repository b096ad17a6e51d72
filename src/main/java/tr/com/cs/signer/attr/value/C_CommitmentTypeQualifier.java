/*
 * Parses and re-encodes a DER CommitmentTypeQualifier, a SEQUENCE holding an object identifier and
 * an optional qualifier element. The constructor reads the first child as the identifier and keeps
 * a second child, if present, as a raw DER object. encodeDER writes them back in the same order.
 * toString and toXML show the identifier through a static table of known commitment-type OIDs,
 * falling back to the dotted OID itself.
 */
package tr.com.cs.signer.attr.value;

import java.io.ByteArrayOutputStream;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import tr.com.cs.signer.der.C_DEREncodable;
import tr.com.cs.signer.der.C_DERObject;
import tr.com.cs.signer.der.T_OBJECTIDENTIFIER;
import tr.com.cs.signer.util.C_Logger;
import tr.com.cs.signer.util.C_Util;

/**
 *
 * CommitmentTypeIdentifier ::= OBJECT IDENTIFIER CommitmentTypeQualifier ::=
 * SEQUENCE { commitmentTypeIdentifier CommitmentTypeIdentifier,
 * qualifier ANY DEFINED BY commitmentTypeIdentifier OPTIONAL }
 *
 */

public class C_CommitmentTypeQualifier extends C_DEREncodable {
	/**
	 * @return id icin kayitli ad, yoksa id'nin kendisi
	 */
	public static String namesGet(String id) {
		// Unknown ids come back unchanged: "1.2.3" returns "1.2.3", while
		// "1.2.840.113549.1.9.16.6.1" returns "ProofOfOrigin".
		if (names.get(id) != null) {
			return names.get(id);
		}
		return id;
	}

	static private Map<String, String> names;
	static {
		if (names == null) {
			names = new TreeMap<String, String>();
			names.put("1.2.840.113549.1.9.16.6.1", "ProofOfOrigin");
			names.put("1.2.840.113549.1.9.16.6.2", "ProofOfReceipt");
			names.put("1.2.840.113549.1.9.16.6.3", "ProofOfDelivery");
			names.put("1.2.840.113549.1.9.16.6.4", "ProofOfSender");
			names.put("1.2.840.113549.1.9.16.6.5", "ProofOfApproval");
			names.put("1.2.840.113549.1.9.16.6.6", "ProofOfCreation");
		}
	}

	T_OBJECTIDENTIFIER commitmentTypeIdentifier;
	C_DERObject qualifier;

	public C_CommitmentTypeQualifier(C_DERObject derObject) throws Exception {
		super();
		C_Logger.doAssert(derObject.getTagno() == SEQUENCE);
		C_Logger.doAssert(derObject.getChildren().size() >= 1);
		Iterator<C_DERObject> it = derObject.getChildrenIt();
		// The first child's value must be a T_OBJECTIDENTIFIER, or the cast throws. Children after
		// the second are ignored, so they are lost when the object is encoded again.
		commitmentTypeIdentifier = (T_OBJECTIDENTIFIER) it.next().getValue();
		if (it.hasNext()) {
			qualifier = it.next();
		}
	}

	@Override
	public byte[] encodeDER() throws Exception {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		baos.write(commitmentTypeIdentifier.encodeDER());
		// The qualifier is written only when one was parsed, matching its OPTIONAL field.
		if (qualifier != null) {
			baos.write(qualifier.encodeDER());
		}
		return TagWithSEQUENCE(baos.toByteArray());
	}

	@Override
	public String toString() {
		return namesGet(commitmentTypeIdentifier.toString());
	}

	@Override
	public void toXML(Node parentXML) {
		Element thisXML = createThisXML(parentXML);
		// The XML shows the readable name where one is known, not the raw OID.
		C_Util.createChild(thisXML, "CommitmentTypeIdentifier").setTextContent(namesGet(commitmentTypeIdentifier.toString()));
		if (qualifier != null) {
			qualifier.toXML(thisXML);
		}
	}
}
