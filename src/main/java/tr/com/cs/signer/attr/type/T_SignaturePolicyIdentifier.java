/*
 * Signature policy identifier attribute, whose values decode as C_SignaturePolicyIdentifier.
 * Instances are parsed from DER by the constructor. createKamuSMP4 builds a fixed policy by
 * encoding the attribute bytes by hand and then feeding them back through that same constructor,
 * so built and parsed attributes take the same decoding path.
 */
package tr.com.cs.signer.attr.type;

import java.io.ByteArrayOutputStream;
import java.util.Collection;
import java.util.LinkedHashSet;

import tr.com.cs.signer.attr.value.C_SignaturePolicyId;
import tr.com.cs.signer.attr.value.C_SignaturePolicyIdentifier;
import tr.com.cs.signer.cert.C_OtherHashAlgAndValue;
import tr.com.cs.signer.cert.ext.C_PolicyQualifierInfo;
import tr.com.cs.signer.cert.ext.C_Qualifier;
import tr.com.cs.signer.cert.ext.T_Extension;
import tr.com.cs.signer.cms.C_AlgorithmIdentifier;
import tr.com.cs.signer.der.C_DERObject;
import tr.com.cs.signer.der.C_DERUtil;
import tr.com.cs.signer.der.T_OBJECTIDENTIFIER;
import tr.com.cs.signer.der.T_OCTETSTRING;
import tr.com.cs.signer.der.T_STRING;

/**
 * 1.2.840.113549.1.9.16.2.15 id-aa-ets-sigPolicyId("SignaturePolicyIdentifier")
 */
public class T_SignaturePolicyIdentifier extends T_Attribute {

	/**
	 * Assembles SEQUENCE { OID, SET { SignaturePolicyIdentifier } } in baos. The OID is written
	 * before the SET, and this write order is the field order in the encoding.
	 */
	public static T_SignaturePolicyIdentifier createKamuSMP4() throws Exception {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		baos.write(new T_OBJECTIDENTIFIER(T_Attribute.ETSSigPolicyId).encodeDER());

		// Fixed 32-byte hash, the length of a SHA-256 digest, which matches the algorithm paired
		// with it below.
		byte[] hashValue = { (byte) 0xFF, 0x39, (byte) 0xBD, 0x29, 0x46, 0x33, (byte) 0x83, (byte) 0xF6, (byte) 0x9B,
				0x20, 0x52, (byte) 0xAC, 0x47, 0x43, (byte) 0x9E, 0x06, (byte) 0xCE, 0x7C, 0x3B, (byte) 0x86, 0x46,
				(byte) 0xE8, (byte) 0x88, (byte) 0xB6, (byte) 0xE5, (byte) 0xAE, 0x3E, 0x46, (byte) 0xBA, 0x08, 0x11,
				0x7A };
		// hash algoritması olarak SHA-256 kullanıldı
		C_AlgorithmIdentifier algoritm = C_AlgorithmIdentifier
				.createAlgorithm(C_AlgorithmIdentifier.idSHA256);
		C_OtherHashAlgAndValue otherHash = new C_OtherHashAlgAndValue(algoritm, new T_OCTETSTRING(hashValue));

		// LinkedHashSet keeps insertion order. It holds one qualifier here: an IA5 string under
		// the SMIMESignaturePolicyQualifier OID.
		Collection<C_PolicyQualifierInfo> sigPolicyQualifiers = new LinkedHashSet<C_PolicyQualifierInfo>();
		C_Qualifier q1 = new C_Qualifier(new T_STRING(IA5_STRING,
				new String("http://www.eimza.gov.tr/EimzaPolitikalari/216792161015070331.pdf").getBytes("UTF-8")));
		C_PolicyQualifierInfo qui1 = new C_PolicyQualifierInfo(
				new T_OBJECTIDENTIFIER(T_Extension.SMIMESignaturePolicyQualifier), q1);
		sigPolicyQualifiers.add(qui1);
		// Combines the KAMUSMProfil_4 policy OID, the hash and algorithm, and the qualifiers into
		// one policy id.
		C_SignaturePolicyId policyId = new C_SignaturePolicyId(
				new T_OBJECTIDENTIFIER(T_Extension.KAMUSMProfil_4), otherHash, sigPolicyQualifiers);

		// The policy id is encoded and reparsed, so the identifier value is built from DER.
		C_SignaturePolicyIdentifier policyIdentifier = new C_SignaturePolicyIdentifier(
				new C_DERObject(policyId.encodeDER()));
		// degerler SET (17) icinde, nitelik SEQUENCE (16) olarak kodlanir
		baos.write(C_DERUtil.encode(UNIVERSAL, CONSTRUCTED, SET,
				policyIdentifier.encodeDER()));

		// Wraps the OID and the SET in the outer SEQUENCE and parses the result, so the value is
		// decoded the same way as in a parsed attribute.
		return new T_SignaturePolicyIdentifier(new C_DERObject(
				C_DERUtil.encode(UNIVERSAL, CONSTRUCTED, SEQUENCE, baos.toByteArray())));
	}

	/**
	 * Prints the string form of the attribute built by createKamuSMP4.
	 */
	public static void main(String[] args) throws Exception {
		T_SignaturePolicyIdentifier attrr = T_SignaturePolicyIdentifier.createKamuSMP4();
		System.out.println(attrr.toString());
	}

	public T_SignaturePolicyIdentifier(C_DERObject attrSEQ_) throws Exception {
		super(T_Attribute.ETSSigPolicyId, attrSEQ_);
	}

	@Override
	public C_SignaturePolicyIdentifier decodeValue(C_DERObject valueDER_) throws Exception {
		return new C_SignaturePolicyIdentifier(valueDER_);
	}
}
