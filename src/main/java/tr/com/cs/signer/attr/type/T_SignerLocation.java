/*
 * Signer location attribute, built only from DER. Its values stay as the raw DER objects, with no
 * further parsing.
 */
package tr.com.cs.signer.attr.type;

import tr.com.cs.signer.der.C_DEREncodable;
import tr.com.cs.signer.der.C_DERObject;

/**
 * 1.2.840.113549.1.9.16.2.17 id-aa-ets-signerLocation
 */
public class T_SignerLocation extends T_Attribute {

	public T_SignerLocation(C_DERObject attrDER_) throws Exception {
		super(T_Attribute.ETSSignerLocation, attrDER_);
	}

	/**
	 * Returns its input unchanged.
	 */
	@Override
	public C_DEREncodable decodeValue(C_DERObject valueDER_) throws Exception {
		return valueDER_;
	}
}
