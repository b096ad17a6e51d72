/*
 * Signature attribute of type ETSOtherSigCert, built only from its DER form, whose values decode
 * as C_ESSSigningCertificate.
 */
package tr.com.cs.signer.attr.type;

import tr.com.cs.signer.attr.value.C_ESSSigningCertificate;
import tr.com.cs.signer.der.C_DERObject;

/**
 * 1.2.840.113549.1.9.16.2.19 id-aa-ets-otherSigCert("OtherSigningCertificate")
 */
public class T_OtherSigningCertificate extends T_Attribute {

	public T_OtherSigningCertificate(C_DERObject attrSEQ_) throws Exception {
		super(T_Attribute.ETSOtherSigCert, attrSEQ_);
	}

	/**
	 * Each value uses the same value class as the signing certificate attribute.
	 */
	@Override
	public C_ESSSigningCertificate decodeValue(C_DERObject valueDER_) throws Exception {
		return new C_ESSSigningCertificate(valueDER_);
	}
}
