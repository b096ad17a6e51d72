/*
 * Attribute that carries only its type OID and never decodes any value.
 */
package tr.com.cs.signer.attr.type;

import tr.com.cs.signer.der.C_DEREncodable;
import tr.com.cs.signer.der.C_DERObject;

public class T_EmptyAttr extends T_Attribute {

	public T_EmptyAttr(String attrType) {
		super(attrType);
	}

	@Override
	public C_DEREncodable decodeValue(C_DERObject valueDER_) throws Exception {
		// Ignores the DER value and always returns null.
		return null;
	}
}
