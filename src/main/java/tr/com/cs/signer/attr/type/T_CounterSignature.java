package tr.com.cs.signer.attr.type;

import tr.com.cs.signer.attr.value.C_CounterSignature;
import tr.com.cs.signer.der.C_DERObject;

/**
 * 1.2.840.113549.1.9.6 id-countersignature("CounterSignature")
 * <ul>
 * <li>CounterSignature ::= SignerInfo</li>
 * </ul>
 */
public class T_CounterSignature extends T_Attribute {

	/**
	 * Nitelik nesnesi olusturur.
	 * 
	 * @param attrSEQ_
	 *            Nitelik degerini iceren ASN.1 nesnesi.
	 */
	public T_CounterSignature(C_DERObject attrSEQ_) throws Exception {
		super(T_Attribute.ATCounterSignature, attrSEQ_);
	}

	/**
	 * Verilen karsi imzayi deger olarak tutan yeni bir nitelik olusturur.
	 * 
	 * @param counterSignature_
	 *            CounterSignature degeri.
	 */
	public T_CounterSignature(C_CounterSignature counterSignature_) {
		super(T_Attribute.ATCounterSignature);
		addAttrValue(counterSignature_);
	}

	/**
	 * The counter signature is a full SignerInfo, decoded as a nested structure.
	 */
	@Override
	public C_CounterSignature decodeValue(C_DERObject valueDER_) throws Exception {
		// incTabSpace and decTabSpace must stay paired around the nested decode.
		incTabSpace();
		C_CounterSignature counterSign_ = new C_CounterSignature(valueDER_);
		decTabSpace();
		return counterSign_;
	}
}
