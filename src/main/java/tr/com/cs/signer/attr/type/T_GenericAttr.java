package tr.com.cs.signer.attr.type;

import tr.com.cs.signer.der.C_DEREncodable;
import tr.com.cs.signer.der.C_DERObject;

/**
 * Ozel olarak tanimlanmamis nitelikler icin kullanilir; degerler cozulmeden
 * DER nesnesi olarak tutulur.
 */
public class T_GenericAttr extends T_Attribute {

	public T_GenericAttr(String attrType_, C_DERObject attrDER_) throws Exception {
		super(attrType_, attrDER_);
	}

	/**
	 * Values stay undecoded: the DER object is returned as given, whatever the attribute type.
	 */
	@Override
	public C_DEREncodable decodeValue(C_DERObject valueDER_) throws Exception {
		return valueDER_;
	}
}
