package tr.com.cs.signer.attr.type;

import tr.com.cs.signer.der.C_DERObject;
import tr.com.cs.signer.der.T_OCTETSTRING;
import tr.com.cs.signer.util.C_Logger;

/**
 * 1.2.840.113549.1.9.4 id-messageDigest("MessageDigest")
 * 
 * <pre>
 * MessageDigest ::= OCTET STRING
 * </pre>
 * 
 * <p>
 * Imzalanan verinin ozet degerini gosteren niteliktir.
 * </p>
 */
public class T_MessageDigest extends T_Attribute {

	/**
	 * Mesaj ozetini iceren (messageDigest) niteligini olusturur.
	 * 
	 * @param attrSEQ_
	 *            Nitelik degerini iceren ASN.1 nesnesi.
	 * @throws Exception
	 */
	public T_MessageDigest(C_DERObject attrSEQ_) throws Exception {
		super(T_Attribute.ATMessageDigest, attrSEQ_);
		// The SET must hold exactly one digest. The check runs after the superclass has read all
		// values.
		C_Logger.doAssert(this.getAttrValues().size() == 1);
	}

	/**
	 * Verilen ozet degerini niteligin degeri olarak kullanan bir nesne olusturur.
	 * 
	 * @param messageDigest_
	 *            Imzalanacak icerigin ozet degeri.
	 */
	public T_MessageDigest(byte[] messageDigest_) {
		super(T_Attribute.ATMessageDigest);
		// The raw digest bytes are wrapped as an OCTET STRING, and no length check is done here.
		this.addAttrValue(new T_OCTETSTRING(messageDigest_));
	}

	/**
	 * Bu nitelik icin SET elemani olarak beklenen degerin turunu dondurur.
	 */
	@Override
	public T_OCTETSTRING decodeValue(C_DERObject valueDER_) throws Exception {
		// A value that is not an OCTET STRING throws ClassCastException.
		return (T_OCTETSTRING) valueDER_.getValue();
	}

	/**
	 * Niteligin tek degeri olan ozet degerini dondurur.
	 * 
	 * @return Imzalanacak icerigin ozet degeri.
	 * @throws Exception
	 */
	public T_OCTETSTRING getMessageDigest() throws Exception {
		return (T_OCTETSTRING) getSingleAttrValue();
	}
}
