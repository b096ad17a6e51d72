package tr.com.cs.signer.attr.value;

import java.io.ByteArrayOutputStream;
import java.security.PublicKey;
import java.security.Signature;

import tr.com.cs.signer.attr.type.T_Attribute;
import tr.com.cs.signer.attr.type.T_MessageDigest;
import tr.com.cs.signer.cert.C_Certificate;
import tr.com.cs.signer.cms.C_EncapsulatedContentInfo;
import tr.com.cs.signer.cms.C_SignedData;
import tr.com.cs.signer.cms.C_SignerInfo;
import tr.com.cs.signer.der.C_DERObject;
import tr.com.cs.signer.der.I_DER_Tags;
import tr.com.cs.signer.der.T_OBJECTIDENTIFIER;
import tr.com.cs.signer.der.T_OCTETSTRING;

public class C_CounterSignature extends C_SignerInfo {

	/**
	 * @param cert
	 */
	public C_CounterSignature(C_Certificate cert) {
		super(cert);
	}

	/**
	 * @param derObject
	 * @throws Exception
	 */
	public C_CounterSignature(C_DERObject derObject) throws Exception {
		super(derObject);
	}

	@Override
	public void handleContentType(T_OBJECTIDENTIFIER contentType) throws Exception {
		/*
		 * A countersignature MUST NOT contain a contentType attribute.
		 */
		T_Attribute attribute = getAttribute(T_Attribute.ATContentType, ATTR_SIGNED);
		// A countersignature must never carry a contentType attribute, whatever contentType is
		// passed in. Its presence is rejected.
		if (attribute != null) {
			throw new Exception("CounterSignature Attribute MUST NOT contain ContentType Attribute.");
		}
	}

	public void handleSignature(PublicKey signerPublicKey, T_OCTETSTRING parentSignature) throws Exception {
		Signature verifier = Signature.getInstance(signatureAlgorithm.getName(digestAlgorithm));
		verifier.initVerify(signerPublicKey);
		if (signedAttrs != null) {
			// signedAttrs varsa imza onlarin SET kodlamasi uzerinden dogrulanir
			ByteArrayOutputStream tmp = new ByteArrayOutputStream();
			// The bytes must equal what the signer signed: the attributes wrapped as a SET, in the
			// collection's order.
			for (T_Attribute attribute : signedAttrs) {
				tmp.write(attribute.encodeDER());
			}
			byte[] derBytes = TagWithSET(tmp.toByteArray());
			verifier.update(derBytes);
		}
		else {
			// signedAttrs yoksa imza icerik, yani ust imzanin deger oktetleri uzerinden dogrulanir
			verifier.update(parentSignature.getValue());
		}
		boolean vResult = verifier.verify(signature.getValue());
		if (!vResult) {
			throw new Exception("Signature NOT verified.");
		}
	}

	@Override
	public String toString() {
		try {
			return getSigningCert().getSubjectName();
		} catch (Exception e) {
			// Falls back to a fixed label when the signing certificate cannot be read.
			return "Seri Imza";
		}
	}

	// A countersignature is a special case of a signature that is computed over the
	// contents of the signature field of some other SignerInfo value.
	public I_DER_Tags.VALIDITY verify(T_OCTETSTRING parentSignature) throws Exception {
		// messageDigest is required only when more than one signed attribute is present. A single
		// attribute passes without it.
		if (signedAttrs != null && signedAttrs.size() > 1) {
			// Birden fazla imzali ozellik varsa messageDigest ozelligi bulunmalidir.
			T_MessageDigest attrMessageDigest = (T_MessageDigest) getAttribute(T_Attribute.ATMessageDigest, ATTR_SIGNED);
			if (attrMessageDigest == null) {
				throw new Exception("CounterSignature Attribute MUST contain MessageDigest Attribute if it has more signed attribute.");
			}
		}
		// The parent's signature octets stand in as the signed content, so the usual SignerInfo
		// check covers them.
		return verify(new C_SignedData(new C_EncapsulatedContentInfo(parentSignature)));
	}
}
