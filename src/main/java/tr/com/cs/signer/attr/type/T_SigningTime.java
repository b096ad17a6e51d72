package tr.com.cs.signer.attr.type;

import tr.com.cs.signer.der.C_DERObject;
import tr.com.cs.signer.der.T_TIME;
import tr.com.cs.signer.util.C_Logger;

/**
 * 1.2.840.113549.1.9.5 id-signingTime("signingTime")
 * <ul>
 * <li>SigningTime ::= TIME</li>
 * </ul>
 */
public class T_SigningTime extends T_Attribute {

	/**
	 * Imzalama zamani (signingTime) niteligini olusturur.
	 * 
	 * @param attrSEQ_
	 *            Nitelik degerini iceren ASN.1 nesnesi.
	 * @throws Exception
	 */
	public T_SigningTime(C_DERObject attrSEQ_) throws Exception {
		super(T_Attribute.ATSigningTime, attrSEQ_);
		// The SET must hold exactly one time value. The check runs after the superclass has read
		// all values.
		C_Logger.doAssert(this.getAttrValues().size() == 1);
	}

	/**
	 * Sistemden alinan su anki zaman degeri ile niteligi olusturur.
	 * 
	 * @throws Exception
	 */
	public T_SigningTime() throws Exception {
		super(T_Attribute.ATSigningTime);
		T_TIME sigTime_ = T_TIME.createCurrent(UTC_TIME);
		this.addAttrValue(sigTime_);
	}

	/**
	 * Bu nitelik icin SET elemani olarak beklenen degerin turunu dondurur.
	 */
	@Override
	public T_TIME decodeValue(C_DERObject valueDER_) {
		// A value that is not a T_TIME throws ClassCastException.
		return (T_TIME) valueDER_.getValue();
	}

	/**
	 * Imza zamanini dondurur.
	 * 
	 * @return Imzalama zamani.
	 * @throws Exception
	 */
	public T_TIME getSigningTime() throws Exception {
		return (T_TIME) getSingleAttrValue();
	}

	/**
	 * Prints the time alone. If reading the single value fails, the superclass text is used.
	 */
	@Override
	public String toString() {
		try {
			T_TIME time_ = (T_TIME) getSingleAttrValue();
			return time_.toString();
		} catch (Exception e) {
			// hata durumunda varsayilan gosterime dusulur
		}
		return super.toString();
	}
}
