/*
 * Models the signed content of a time-stamp token: version, policy, message imprint, serial number
 * and generation time, followed by optional accuracy, ordering flag, nonce, authority name and
 * extensions. The constructor reads the five mandatory fields by position and then sorts the
 * optional ones by tag class and number. encodeDER writes them back in that same fixed order and
 * re-applies the [0] and [1] tagging. toXML renders the values as child elements under the node
 * made by createThisXML.
 */
package tr.com.cs.signer.ts;

import java.io.ByteArrayOutputStream;
import java.util.Iterator;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import tr.com.cs.signer.cert.C_Extensions;
import tr.com.cs.signer.cms.C_GeneralName;
import tr.com.cs.signer.der.C_DEREncodable;
import tr.com.cs.signer.der.C_DERObject;
import tr.com.cs.signer.der.C_DERUtil;
import tr.com.cs.signer.der.T_BOOLEAN;
import tr.com.cs.signer.der.T_GENERALIZED_TIME;
import tr.com.cs.signer.der.T_INTEGER;
import tr.com.cs.signer.der.T_OBJECTIDENTIFIER;
import tr.com.cs.signer.util.C_Logger;
import tr.com.cs.signer.util.C_Util;

public class C_TSTInfo extends C_DEREncodable {
	private T_INTEGER version;
	private T_OBJECTIDENTIFIER policy;
	private C_MessageImprint messageImprint;
	private T_INTEGER serialNumber;
	private T_GENERALIZED_TIME genTime;
	private C_Accuracy accuracy;
	private T_BOOLEAN ordering;
	private T_INTEGER nonce;
	private C_GeneralName tsa;
	private C_Extensions extensions;
	
	public C_TSTInfo(final C_DERObject pTSTInfo) throws Exception {
		C_Logger.doAssert (pTSTInfo.getTagno() == SEQUENCE);
		final Iterator<C_DERObject> it = pTSTInfo.getChildrenIt();
		// The five mandatory fields are consumed by position, so an input lacking one fails on the
		// iterator or on the cast.
		version = (T_INTEGER) it.next().getValue();
		policy = (T_OBJECTIDENTIFIER) it.next().getValue();
		messageImprint = new C_MessageImprint(it.next());
		serialNumber = (T_INTEGER) it.next().getValue();
		genTime = (T_GENERALIZED_TIME) it.next().getValue();
		// optional fields: SEQUENCE (16), BOOLEAN (1), INTEGER (2), context-specific [0] and [1]
		while (it.hasNext()){
			final C_DERObject item = it.next();
			if (item.getTagno() == SEQUENCE){
				accuracy = new C_Accuracy(item);
			}
			else if (item.getTClass() == UNIVERSAL && item.getTagno() == BOOLEAN){
				ordering = (T_BOOLEAN) item.getValue();
			}
			else if (item.getTagno() == INTEGER){
				nonce = (T_INTEGER) item.getValue();
			}
			else if (item.getTClass() == CONTEXT &&
					item.getTagno() == 0){
				// The [0] wrapper is explicit, so it must hold exactly one child, the general name
				// itself.
				C_Logger.doAssert(item.getChildren().size() == 1);
				tsa = new C_GeneralName(item.getChildren().iterator().next());
			}
			else if (item.getTClass() == CONTEXT &&
					item.getTagno() == 1){
				// [1] IMPLICIT Extensions: [1] stands in place of the SEQUENCE tag.
				final byte[] der = item.encodeDER();
				// Only the first identifier byte is overwritten and the length and content bytes
				// stay. This works because both tags fit in a single identifier byte.
				der[0] = CONSTRUCTED | SEQUENCE;
				extensions = new C_Extensions(new C_DERObject(der));
			}
		}
	}
	
	public byte [] encodeDER() throws Exception {
		final ByteArrayOutputStream baos = new ByteArrayOutputStream();
		baos.write(version.encodeDER());
		baos.write(policy.encodeDER());
		baos.write(messageImprint.encodeDER());
		baos.write(serialNumber.encodeDER());
		baos.write(genTime.encodeDER());
		if (accuracy != null)
			baos.write(accuracy.encodeDER());
		if (ordering != null)
			baos.write(ordering.encodeDER());
		if (nonce != null)
			baos.write(nonce.encodeDER());
		// The name is wrapped in a constructed [0] around its full encoding, the inverse of the
		// unwrapping done in the constructor.
		if (tsa != null)
			baos.write(
				C_DERUtil.encode(
						CONTEXT,
						CONSTRUCTED,
						0,
						tsa.encodeDER()));
		if (extensions != null) {
			// [1] IMPLICIT: the SEQUENCE tag of the extensions is replaced by [1].
			final byte[] der = extensions.encodeDER();
			der[0] = (byte) (CONTEXT | CONSTRUCTED | 1);
			baos.write(der);
		}
		return TagWithSEQUENCE(baos.toByteArray());
	}

	public C_Accuracy getAccuracy() {
		return accuracy;
	}

	public C_Extensions getExtensions() {
		return extensions;
	}

	public T_GENERALIZED_TIME getGenTime() {
		return genTime;
	}

	public C_MessageImprint getMessageImprint() {
		return messageImprint;
	}

	public T_INTEGER getNonce() {
		return nonce;
	}

	public T_BOOLEAN getOrdering() {
		return ordering;
	}

	public T_OBJECTIDENTIFIER getPolicy() {
		return policy;
	}

	public T_INTEGER getSerialNumber() {
		return serialNumber;
	}

	public C_GeneralName getTsa() {
		return tsa;
	}

	public T_INTEGER getVersion() {
		return version;
	}
	
	public void toXML(Node pParent) {
		final Element node = createThisXML(pParent);
		C_Util.createChild(node, "Version").setTextContent(version.toString());
		C_Util.createChild(node, "Policy").setTextContent(policy.toString());
		C_Util.createChild(node, "SerialNumber").setTextContent(serialNumber.toString());
		// Field order in the XML differs from the DER order: SerialNumber comes before the message
		// imprint.
		messageImprint.toXML(node);
		C_Util.createChild(node, "GenTime").setTextContent(genTime.toString());
		if (accuracy != null)
			accuracy.toXML(node);
		// An absent flag is written as FALSE, so the XML cannot tell an omitted flag from an
		// explicit false one.
		if (ordering != null)
			C_Util.createChild(node, "Ordering").setTextContent(ordering.toString());
		else
			C_Util.createChild(node, "Ordering").setTextContent("FALSE");
		if (nonce != null)
			C_Util.createChild(node, "Nonce").setTextContent(nonce.toString());

		if (tsa != null)
			tsa.toXML(node);
		
		if (extensions != null)
			extensions.toXML(node);

	}
	
}
