package tr.com.cs.signer.attr.type;

import tr.com.cs.signer.der.C_DERObject;
import tr.com.cs.signer.der.T_OBJECTIDENTIFIER;
import tr.com.cs.signer.util.C_Logger;

/**
 * 1.2.840.113549.1.9.3 id-contentType("ContentType")
 * <ul>
 * <li>ContentType ::= OBJECT IDENTIFIER</li>
 * </ul>
 */
public class T_ContentType extends T_Attribute {

	/**
	 * Imzalanan icerigin turunu belirten niteligi DER nesnesinden olusturur.
	 * 
	 * @param attrSEQ_
	 *            Nitelik degerini iceren ASN.1 nesnesi.
	 * @throws Exception
	 */
	public T_ContentType(C_DERObject attrSEQ_) throws Exception {
		super(T_Attribute.ATContentType, attrSEQ_);
		// The SET must hold exactly one content type. The check runs after the superclass has read
		// all values.
		C_Logger.doAssert(this.getAttrValues().size() == 1);
	}

	/**
	 * Verilen icerik turunu deger olarak tutan yeni bir nitelik olusturur.
	 * 
	 * @param contentType_
	 *            Imzalanacak icerigin turu.
	 */
	public T_ContentType(T_OBJECTIDENTIFIER contentType_) {
		super(T_Attribute.ATContentType);
		// Only one value is added, which matches the single-value rule of the parsing constructor.
		this.addAttrValue(contentType_);
	}

	/**
	 * Bu nitelik icin SET elemani olarak beklenen degerin turunu dondurur.
	 */
	@Override
	public T_OBJECTIDENTIFIER decodeValue(C_DERObject valueDER_) throws Exception {
		// The value must already decode to an OBJECT IDENTIFIER; any other type throws
		// ClassCastException.
		return (T_OBJECTIDENTIFIER) valueDER_.getValue();
	}

	/**
	 * Niteligin tek degeri olan icerik turunu dondurur.
	 * 
	 * @return Imzalanan icerigin turu.
	 * @throws Exception
	 */
	public T_OBJECTIDENTIFIER getContentType() throws Exception {
		return (T_OBJECTIDENTIFIER) getSingleAttrValue();
	}
}
