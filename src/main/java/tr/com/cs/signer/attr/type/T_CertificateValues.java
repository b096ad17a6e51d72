package tr.com.cs.signer.attr.type;

import java.util.Collection;
import java.util.LinkedList;

import tr.com.cs.signer.attr.value.C_CertificateValues;
import tr.com.cs.signer.cert.C_Certificate;
import tr.com.cs.signer.der.C_DEREncodable;
import tr.com.cs.signer.der.C_DERObject;
import tr.com.cs.signer.util.C_Pair;

/**
 * This class is used for creating and holding Certificate Values Property inside a signature.
 */
public class T_CertificateValues extends T_Attribute {

	/**
	 * This constructor creates the class by using the values inside the given attrDER
	 * Certificate Values Property definition.
	 * 
	 * @param attrDER ASN.1 Definition of Certificate Values Property.
	 * @throws Exception
	 */
	public T_CertificateValues(C_DERObject attrDER) throws Exception {
		// Asserts that the SEQUENCE carries the certificate values OID, then decodes each SET
		// element.
		super(T_Attribute.ETSCertificateValues, attrDER);
	}

	/**
	 * This constructor creates the class by using the values inside the given
	 * certificateValues..
	 * 
	 * @param certificateValues Certificate values array which will be used in this
	 *           property.
	 */
	public T_CertificateValues(C_CertificateValues certificateValues) {
		// Creates the attribute holding exactly one value.
		super(T_Attribute.ETSCertificateValues);
		addAttrValue(certificateValues);
	}

	@Override
	public C_CertificateValues decodeValue(C_DERObject valueDER) throws Exception {
		return new C_CertificateValues(valueDER);
	}

	/*
	 * Returns the properties created from the certificate value. Used for showing
	 * certificate value component to the user.
	 * 
	 * @see tr.com.cs.signer.attr.type.T_Attribute#getProperties()
	 */
	@Override
	public Collection<C_Pair<String, String>> getProperties() {
		Collection<C_Pair<String, String>> properties = new LinkedList<C_Pair<String, String>>();
		Collection<C_DEREncodable> attrValues = getAttrValues();

		for (C_DEREncodable attrValue : attrValues) {
			C_CertificateValues compCertVals = (C_CertificateValues) attrValue;
			Collection<C_Certificate> certVals = compCertVals.getCertValues();

			for (C_Certificate cert : certVals) {
				properties.add(new C_Pair<String, String>(getName(), cert.getSubjectName()));
			}
		}

		return properties;
	}

}
