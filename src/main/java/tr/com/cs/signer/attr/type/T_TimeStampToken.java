/*
 * Time-stamp attribute whose type OID is given by the caller, so one class serves several
 * time-stamp attribute types. Each value decodes into a C_TimeStampToken tagged with that OID.
 */
package tr.com.cs.signer.attr.type;

import java.io.ByteArrayOutputStream;

import tr.com.cs.signer.attr.value.C_TimeStampToken;
import tr.com.cs.signer.der.C_DERObject;
import tr.com.cs.signer.der.C_DERUtil;
import tr.com.cs.signer.der.T_OBJECTIDENTIFIER;

/**
 * Zaman damgasi iceren nitelikler; nitelik turu (OID) kurucuda verilir.
 */
public final class T_TimeStampToken extends T_Attribute {

	/**
	 * Encodes SEQUENCE { tokenType OID, SET { token } } and parses it back, so tokenType is both
	 * the attribute type and the OID inside the bytes.
	 */
	public static T_TimeStampToken createFromTSToken(String tokenType, C_TimeStampToken tsToken) throws Exception {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		baos.write(new T_OBJECTIDENTIFIER(tokenType).encodeDER());
		// degerler SET (17) icinde, nitelik SEQUENCE (16) olarak kodlanir
		baos.write(C_DERUtil.encode(UNIVERSAL, CONSTRUCTED, SET, tsToken.encodeDER()));
		return new T_TimeStampToken(tokenType, new C_DERObject(
				C_DERUtil.encode(UNIVERSAL, CONSTRUCTED, SEQUENCE, baos.toByteArray())));
	}

	public T_TimeStampToken(String attrTypeStr, C_DERObject attrDER_) throws Exception {
		super(attrTypeStr, attrDER_);
	}

	public T_TimeStampToken(String attrType_) {
		super(attrType_);
	}

	@Override
	public C_TimeStampToken decodeValue(C_DERObject valueDER_) throws Exception {
		// Hands this attribute's type, as a string, to each decoded token.
		return new C_TimeStampToken(this.getAttrType().toString(), valueDER_);
	}
}
