package tr.com.cs.signer.attr.type;

import java.util.Collection;
import java.util.LinkedList;

import tr.com.cs.signer.attr.value.C_CompleteCertificateRefs;
import tr.com.cs.signer.cert.C_OtherCertID;
import tr.com.cs.signer.der.C_DEREncodable;
import tr.com.cs.signer.der.C_DERObject;
import tr.com.cs.signer.util.C_Pair;

/**
 * This class is used for creating and holding Complete Certificate Refs Property
 * inside a signature.
 */
public class T_CompleteCertificateRefs extends T_Attribute {

	/**
	 * This constructor creates the class by using the values inside the given attrDER
	 * Complete Certificate Refs Property definition.
	 * 
	 * @param attrDER ASN.1 Definition of Complete Certificate Refs Property.
	 * @throws Exception
	 */
	public T_CompleteCertificateRefs(C_DERObject attrDER) throws Exception {
		// Asserts that the SEQUENCE carries the certificate refs OID, then decodes each SET
		// element.
		super(T_Attribute.ETSCertificateRefs, attrDER);
	}

	/**
	 * This constructor creates the class by using the values inside the given
	 * compCertRef.
	 * 
	 * @param compCertRef Certificate references array which will be used in this
	 *           property.
	 */
	public T_CompleteCertificateRefs(C_CompleteCertificateRefs compCertRef) {
		// Creates the attribute holding exactly one value.
		super(T_Attribute.ETSCertificateRefs);
		addAttrValue(compCertRef);
	}

	@Override
	public C_CompleteCertificateRefs decodeValue(C_DERObject valueDER) throws Exception {
		return new C_CompleteCertificateRefs(valueDER);
	}

	/*
	 * Returns the properties created from the complete certificate refs. Used for
	 * showing complete certificate refs component to the user.
	 * 
	 * @see tr.com.cs.signer.attr.type.T_Attribute#getProperties()
	 */
	@Override
	public Collection<C_Pair<String, String>> getProperties() {
		Collection<C_Pair<String, String>> properties = new LinkedList<C_Pair<String, String>>();
		Collection<C_DEREncodable> attrValues = getAttrValues();

		for (C_DEREncodable attrValue : attrValues) {
			C_CompleteCertificateRefs compCertRef = (C_CompleteCertificateRefs) attrValue;
			Collection<C_OtherCertID> certRefs = compCertRef.getCertificateRefs();

			for (C_OtherCertID certRef : certRefs) {
				properties.add(new C_Pair<String, String>(getName(), certRef.toString()));
			}
		}

		return properties;
	}
}
