package tr.com.cs.signer.crl;

import tr.com.cs.signer.der.C_DERObject;

/**
 * OtherRevVals ::= SEQUENCE { otherRevValType OID, otherRevVals ANY };
 * yapisi OtherRevRefs ile aynidir.
 */
public class C_OtherRevVals extends C_OtherRevRefs {

	public C_OtherRevVals(C_DERObject otherRevValsDER) throws Exception {
		super(otherRevValsDER);
	}
}
