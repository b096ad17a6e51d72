/*
 * Parses and rebuilds a DER SEQUENCE of optional certificate fields, each marked by a context tag
 * number from 0 to 9. The constructor walks the children and stores each one in a field chosen by
 * its tag, ignoring tags it does not know; a field whose tag never appears stays null. encodeDER
 * writes the non-null fields back in tag order: version and extensions inside explicit constructed
 * tags, the unique IDs with implicit primitive tags, and the rest with their own encodings. toXML
 * produces nothing.
 */
package tr.com.cs.signer.cert;

import java.io.ByteArrayOutputStream;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.Iterator;

import org.w3c.dom.Node;

import tr.com.cs.signer.cms.C_AlgorithmIdentifier;
import tr.com.cs.signer.cms.C_Name;
import tr.com.cs.signer.der.C_DEREncodable;
import tr.com.cs.signer.der.C_DERObject;
import tr.com.cs.signer.der.C_DERUtil;
import tr.com.cs.signer.der.T_BITSTRING;
import tr.com.cs.signer.der.T_INTEGER;
import tr.com.cs.signer.der.T_OCTETSTRING;
import tr.com.cs.signer.util.C_Logger;

public class C_CertTemplate extends C_DEREncodable {
	C_Extensions extensions;
	C_Name issuer;
	T_BITSTRING issuerUID;
	C_SubjectPublicKeyInfo publicKey;

	T_INTEGER serialNumber;

	C_AlgorithmIdentifier signingAlg;
	C_Name subject;
	T_BITSTRING subjectUID;
	C_OptionalValidity validity;
	T_INTEGER version;

	/**
	 * Children may come in any order, and a repeated tag overwrites the earlier value. The switch
	 * looks only at tag numbers, not at tag class.
	 */
	public C_CertTemplate(final C_DERObject derObject) throws Exception {
		C_Logger.doAssert(derObject.getTagno() == SEQUENCE);
		final Iterator<C_DERObject> it = derObject.getChildrenIt();
		while (it.hasNext()) {
			final C_DERObject next = it.next();
			// Context-specific tag numbers of the CertTemplate fields
			switch (next.getTagno()) {
			case 0:
				version = readVersion(next);
				break;
			case 1:
				// The serial number is the decoded value of the tagged element itself.
				serialNumber = (T_INTEGER) next.getValue();
				break;
			case 2:
				signingAlg = new C_AlgorithmIdentifier(next);
				break;
			case 3:
				issuer = new C_Name(next);
				break;
			case 4:
				validity = new C_OptionalValidity(next);
				break;
			case 5:
				subject = new C_Name(next);
				break;
			case 6:
				publicKey = new C_SubjectPublicKeyInfo(next);
				break;
			case 7:
				// The unique IDs are IMPLICIT BIT STRINGs, read from the tagged element's content.
				issuerUID = (T_BITSTRING) C_DERObject.createValue(BIT_STRING, ((T_OCTETSTRING) next.getValue()).getValue());
				break;
			case 8:
				subjectUID = (T_BITSTRING) C_DERObject.createValue(BIT_STRING, ((T_OCTETSTRING) next.getValue()).getValue());
				break;
			case 9:
				// Only the first child of the [9] wrapper is read, as the inner extensions
				// sequence.
				extensions = new C_Extensions(next.getChildrenIt().next());
			}
		}
	}

	@Override
	public byte[] encodeDER() throws Exception {
		final ByteArrayOutputStream baos = new ByteArrayOutputStream(256);
		if (version != null) {
			baos.write(C_DERUtil.encode(CONTEXT, CONSTRUCTED, 0, version.encodeDER()));
		}
		if (serialNumber != null)
			baos.write(serialNumber.encodeDER());
		if (signingAlg != null)
			baos.write(signingAlg.encodeDER());
		if (issuer != null)
			baos.write(issuer.encodeDER());
		if (validity != null)
			baos.write(validity.encodeDER());
		if (subject != null)
			baos.write(subject.encodeDER());
		if (publicKey != null)
			baos.write(publicKey.encodeDER());
		// The unique IDs are written IMPLICIT as read: the BIT STRING encoding with its identifier
		// octet replaced by the primitive context tag [7] or [8].
		if (issuerUID != null) {
			final byte[] bs = issuerUID.encodeDER();
			// 0x80 marks a context-specific primitive identifier; adding tag number 7 gives 0x87,
			// and tag number 8 below gives 0x88.
			bs[0] = (byte) 0x87;
			baos.write(bs);
		}
		if (subjectUID != null) {
			final byte[] bs = subjectUID.encodeDER();
			bs[0] = (byte) 0x88;
			baos.write(bs);
		}
		if (extensions != null)
			baos.write(C_DERUtil.encode(CONTEXT, CONSTRUCTED, 9, extensions.encodeDER()));
		return TagWithSEQUENCE(baos.toByteArray());
	}

	public C_Extensions getExtensions() {
		return extensions;
	}

	public C_Name getIssuer() {
		return issuer;
	}

	public T_BITSTRING getIssuerUniqueID() {
		return issuerUID;
	}

	public C_SubjectPublicKeyInfo getPublicKey() {
		return publicKey;
	}

	public T_INTEGER getSerialNumber() {
		return serialNumber;
	}

	public C_Name getSubject() {
		return subject;
	}

	/**
	 * Passes the DER of the SubjectPublicKeyInfo to the JCA as an X.509 key spec and always uses
	 * the RSA key factory, so a key of another algorithm makes generatePublic throw; an absent key
	 * field gives a NullPointerException.
	 */
	public PublicKey getSubjectPublicKey() throws Exception {
		final X509EncodedKeySpec publicKeySpec = new X509EncodedKeySpec(publicKey.encodeDER());
		final KeyFactory keyFactory = KeyFactory.getInstance("RSA");
		return keyFactory.generatePublic(publicKeySpec);
	}

	public T_BITSTRING getSubjectUniqueID() {
		return subjectUID;
	}

	/**
	 * Returns the parsed C_OptionalValidity through its C_Validity type, or null when tag 4 was
	 * absent.
	 */
	public C_Validity getValidity() {
		return validity;
	}

	public T_INTEGER getVersion() {
		return version;
	}

	/**
	 * Checks that the element is context tag [0] with at least one child, and returns that child's
	 * decoded value as the version number.
	 */
	T_INTEGER readVersion(final C_DERObject derObject) throws Exception {
		C_Logger.doAssert(derObject.getTClass() == CONTEXT);
		C_Logger.doAssert(derObject.getTagno() == 0);
		final Iterator<C_DERObject> it = derObject.getChildrenIt();
		C_Logger.doAssert(it.hasNext());
		// A fresh iterator is taken, so this is the same first child that the check above saw.
		return (T_INTEGER) derObject.getChildrenIt().next().getValue();
	}

	@Override
	public void toXML(final Node parentXML) {

	}
}
