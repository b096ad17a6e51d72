/*
 * Signer attributes attribute, built only from its DER form. Its values are kept as the undecoded
 * DER objects themselves.
 */
package tr.com.cs.signer.attr.type;

import tr.com.cs.signer.der.C_DERObject;

/**
 * 1.2.840.113549.1.9.16.2.18 id-aa-ets-signerAttr
 * 
 */
public class T_SignerAttr extends T_Attribute {

	public T_SignerAttr(C_DERObject attrDER_) throws Exception {
		super(T_Attribute.ETSSignerAttr, attrDER_);
	}

	@Override
	public C_DERObject decodeValue(C_DERObject valueDER_) throws Exception {
		return valueDER_;
	}

}
