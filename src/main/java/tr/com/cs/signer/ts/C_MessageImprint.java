/*
 * Pairs a hash algorithm with the digest it produced, either parsed from a DER SEQUENCE or built
 * from parts when a request is assembled, and re-encodes the pair as a SEQUENCE in that order.
 */
package tr.com.cs.signer.ts;

import java.io.ByteArrayOutputStream;
import java.util.Iterator;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import tr.com.cs.signer.cms.C_AlgorithmIdentifier;
import tr.com.cs.signer.der.C_DEREncodable;
import tr.com.cs.signer.der.C_DERObject;
import tr.com.cs.signer.der.T_OCTETSTRING;
import tr.com.cs.signer.util.C_Logger;
import tr.com.cs.signer.util.C_Util;

public class C_MessageImprint extends C_DEREncodable {
	C_AlgorithmIdentifier hashAlgorithm;
	T_OCTETSTRING hashedMessage;

	/**
	 * Children are read strictly by position: the first must be the algorithm identifier and the
	 * second the octet string. A sequence with fewer than two children fails on the iterator, and
	 * any further children are ignored.
	 */
	public C_MessageImprint(final C_DERObject pMsg) throws Exception {
		C_Logger.doAssert (pMsg.getTagno() == SEQUENCE);
		final Iterator<C_DERObject> it = pMsg.getChildrenIt();
		hashAlgorithm = new C_AlgorithmIdentifier(it.next());
		hashedMessage = (T_OCTETSTRING) it.next().getValue();
	}
	
	/**
	 * C_TSUtil uses this form to build a request imprint from a freshly computed digest.
	 */
	public C_MessageImprint(final C_AlgorithmIdentifier pHashAlgorithm, 
			final T_OCTETSTRING pHashedMessage) {
		hashAlgorithm = pHashAlgorithm;
		hashedMessage = pHashedMessage;
	}
	
	public byte[] encodeDER() throws Exception {
		final ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// The order, algorithm then digest, must match the positional reading in the parsing
		// constructor.
		baos.write(hashAlgorithm.encodeDER());
		baos.write(hashedMessage.encodeDER());
		return TagWithSEQUENCE(baos.toByteArray());
	}

	public C_AlgorithmIdentifier getHashAlgorithm() {
		return hashAlgorithm;
	}

	public T_OCTETSTRING getHashedMessage() {
		return hashedMessage;
	}
	
	public void toXML(Node pParent) {
		final Element node = createThisXML(pParent);
		hashAlgorithm.toXML(node);
		C_Util.createChild(node, "HashedMessage").setTextContent(hashedMessage.toString());
	}


}
