package tr.com.cs.signer.attr.type;

import java.util.Collection;
import java.util.LinkedList;

import tr.com.cs.signer.attr.value.C_CompleteRevocationRefs;
import tr.com.cs.signer.crl.C_CrlOcspRef;
import tr.com.cs.signer.der.C_DEREncodable;
import tr.com.cs.signer.der.C_DERObject;
import tr.com.cs.signer.util.C_Pair;

/**
 * 1.2.840.113549.1.9.16.2.22 id-aa-ets-revocationRefs("Complete-Revocation References")
 * <ul>
 * <li>CompleteRevocationRefs ::= SEQUENCE OF CrlOcspRef</li>
 * </ul>
 */
public class T_CompleteRevocationRefs extends T_Attribute {

	/**
	 * Niteligi DER nesnesinden olusturur.
	 * 
	 * @param attrSEQ_
	 *            Nitelik degerini iceren ASN.1 nesnesi.
	 * @throws Exception
	 */
	public T_CompleteRevocationRefs(C_DERObject attrSEQ_) throws Exception {
		// Every constructor fixes the attribute type to this OID.
		super(T_Attribute.ETSRevocationRefs, attrSEQ_);
	}

	/**
	 * Nitelik nesnesi olusturur.
	 * 
	 * @param completeRevocationRefs_
	 *            Iptal bilgisi (CRL / OCSP) referanslari.
	 */
	public T_CompleteRevocationRefs(C_CompleteRevocationRefs completeRevocationRefs_) {
		super(T_Attribute.ETSRevocationRefs);
		// The whole reference list goes in as one attribute value, not one value per reference.
		this.addAttrValue(completeRevocationRefs_);
	}

	/**
	 * Bu nitelik icin SET elemani olarak beklenen degerin turunu dondurur.
	 */
	@Override
	public C_CompleteRevocationRefs decodeValue(C_DERObject valueDER_) throws Exception {
		return new C_CompleteRevocationRefs(valueDER_);
	}

	/**
	 * Lists every CrlOcspRef of every value as a (name, text) pair, in value order and then
	 * reference order. With no values the list is empty.
	 */
	@Override
	public Collection<C_Pair<String, String>> getProperties() {
		Collection<C_Pair<String, String>> prop_ = new LinkedList<C_Pair<String, String>>();
		Collection<C_DEREncodable> compRevocationRefs_ = getAttrValues();
		for (C_DEREncodable value_ : compRevocationRefs_) {
			// The cast expects each value to be a C_CompleteRevocationRefs; any other type throws
			// ClassCastException.
			C_CompleteRevocationRefs compRevocationRef_ = (C_CompleteRevocationRefs) value_;
			Collection<C_CrlOcspRef> crlOcspRefs_ = compRevocationRef_.getCrlOcspRefs();
			for (C_CrlOcspRef cert_ : crlOcspRefs_) {
				prop_.add(new C_Pair<String, String>(this.getName(), cert_.toString()));
			}
		}
		return prop_;
	}
}
