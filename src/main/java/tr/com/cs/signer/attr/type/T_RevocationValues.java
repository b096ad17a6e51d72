/*
 * Revocation values attribute, built either from its DER form or from a ready C_RevocationValues.
 * Each stored value is a C_RevocationValues. getProperties flattens the CRLs and OCSP responses
 * inside those values into name and text pairs for display.
 */
package tr.com.cs.signer.attr.type;

import java.util.Collection;
import java.util.LinkedList;

import tr.com.cs.signer.attr.value.C_RevocationValues;
import tr.com.cs.signer.cert.C_CertificateList;
import tr.com.cs.signer.der.C_DEREncodable;
import tr.com.cs.signer.der.C_DERObject;
import tr.com.cs.signer.ocsp.C_BasicOCSPResponse;
import tr.com.cs.signer.util.C_Pair;

/**
 * 1.2.840.113549.1.9.16.2.24 id-aa-ets-revocationValues(Revocation Values) <br>
 * <ul>
 * <li>RevocationValues ::= SEQUENCE { <br>
 * 	crlVals [0] SEQUENCE OF CertificateList OPTIONAL, <br>
 * 	ocspVals [1] SEQUENCE OF BasicOCSPResponse OPTIONAL, <br>
 * 	otherRevVals [2] OtherRevVals OPTIONAL }</li>
 * </ul>
 *
 */
public class T_RevocationValues extends T_Attribute {

	/**
	 * 
	 * @param attrDER_
	 *            Nitelik degerini iceren ASN.1 nesnesi.
	 * @throws Exception
	 */
	public T_RevocationValues(C_DERObject attrDER_) throws Exception {
		super(T_Attribute.ETSRevocationValues, attrDER_);
	}

	/**
	 * Sets the type OID through the super call, then appends the given object as the attribute's
	 * only value.
	 */
	public T_RevocationValues(C_RevocationValues revocationVals_) {
		super(T_Attribute.ETSRevocationValues);
		addAttrValue(revocationVals_);
	}

	@Override
	public C_RevocationValues decodeValue(C_DERObject valueDER_) throws Exception {
		return new C_RevocationValues(valueDER_);
	}

	/**
	 * Yields one pair per CRL and one per OCSP response, in value order, with CRLs before OCSP
	 * responses inside each value. otherRevVals entries are not listed.
	 */
	@Override
	public Collection<C_Pair<String, String>> getProperties() {
		Collection<C_Pair<String, String>> prop_ = new LinkedList<C_Pair<String, String>>();
		Collection<C_DEREncodable> compCertVals_ = this.getAttrValues();
		for (C_DEREncodable value_ : compCertVals_) {
			// The cast expects every value to be a C_RevocationValues, as produced by decodeValue
			// and by the second constructor.
			C_RevocationValues compCertVal_ = (C_RevocationValues) value_;
			Collection<C_CertificateList> crl_ = compCertVal_.getCrlVals();
			// A null collection means that field was absent and is skipped. For example, a value
			// holding only ocspVals adds only OCSP pairs.
			if (crl_ != null) {
				for (C_CertificateList cert_ : crl_) {
					prop_.add(new C_Pair<String, String>(this.getName(), cert_.toString()));
				}
			}
			Collection<C_BasicOCSPResponse> ocsp_ = compCertVal_.getOcspVals();
			if (ocsp_ != null) {
				for (C_BasicOCSPResponse cert_ : ocsp_) {
					prop_.add(new C_Pair<String, String>(this.getName(), cert_.toString()));
				}
			}
		}
		return prop_;
	}
}
