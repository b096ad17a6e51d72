package tr.com.cs.signer.cert.ext;

import java.io.ByteArrayOutputStream;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import tr.com.cs.signer.cms.C_GeneralNames;
import tr.com.cs.signer.der.C_DERObject;
import tr.com.cs.signer.der.C_DERUtil;
import tr.com.cs.signer.der.T_BOOLEAN;
import tr.com.cs.signer.der.T_INTEGER;
import tr.com.cs.signer.der.T_OBJECTIDENTIFIER;
import tr.com.cs.signer.der.T_OCTETSTRING;
import tr.com.cs.signer.util.C_Logger;
import tr.com.cs.signer.util.C_Util;

/**
 * These identifiers may be assigned
		in accordance with either of the following methods: (1) the keyIdentifier
		is composed of the 160-bit SHA-1 hash of the octets of the DER-encoded
		ASN.1 BIT STRING of the subject's public key (excluding the tag, length
		and number of unused bits); or (2) the keyIdentifier is composed of a
		four bit type field with the value 0100 followed by the least significant
		60 bits of the SHA-1 hash of the DER-encoded ASN.1 BIT STRING
		subjectPublicKey.
 * 
 * SPEC PUBLIC: X509v3
 */
public class T_AuthorityKeyIdentifier extends T_Extension
{

	C_GeneralNames authorityCertIssuer;
	T_INTEGER authorityCertSerialNumber;
	T_OCTETSTRING keyIdentifier;
	
	/**
	 * @param derValue
	 * @throws Exception 
	 */
	public T_AuthorityKeyIdentifier(C_DERObject derValue) throws Exception {
		super(derValue);

		
	}
	@Override
	public void decodeValue(C_DERObject derValue) throws Exception {
				// The extension value must be a SEQUENCE whose children carry context tags [0] key
				// identifier, [1] issuer names and [2] serial number.
				C_Logger.doAssert(derValue.getTagno() == SEQUENCE);
				Iterator<C_DERObject> it = derValue.getChildrenIt();
				while (it.hasNext()) 
				{
					C_DERObject tmp = it.next();
					// all children are context-specific tagged
					C_Logger.doAssert(tmp.getTClass() == CONTEXT);
					// Children with any other tag number are skipped. A repeated tag overwrites
					// the earlier value.
					if (tmp.getTagno()==0)
					{
						keyIdentifier=(T_OCTETSTRING)tmp.getValue();
					}		
					if (tmp.getTagno()==1)
					{
						authorityCertIssuer= new C_GeneralNames(tmp);
					}					
					if (tmp.getTagno()==2)
					{
						// The inner value is re-encoded and parsed again to obtain an INTEGER
						// object.
						authorityCertSerialNumber = new T_INTEGER(tmp.getValue().encodeDER());
					}
				}

	}
	/**
	 * Constructs an Authority key identifier from the SHA-1 hash of the public key.
	 * @param sHA1 The SHA-1 hash of the public key
	 * @throws Exception if there is an encoding error.
	 */
	public T_AuthorityKeyIdentifier(byte[] sHA1)throws Exception {
		
		super(new T_OBJECTIDENTIFIER(  T_Extension.CEAuthorityKeyIdentifier),  new T_BOOLEAN( false));
		// Only the key identifier is encoded; issuer and serial number are never written by this
		// constructor.
		this.setExtnValue(encodeValue(sHA1));
	}
	 
	/**
	 * For a 20-byte SHA-1 hash the [0] element is 1 tag byte + 1 length byte + 20 bytes = 22
	 * bytes, then wrapped in a SEQUENCE.
	 */
	public byte[] encodeValue( byte[] sHA1) throws Exception 
	 {
		// 256 is only the initial capacity; the stream grows if needed.
		ByteArrayOutputStream baos = new ByteArrayOutputStream(256);
		
		 // [0] IMPLICIT keyIdentifier, context-specific primitive
		 baos.write(C_DERUtil.encode(CONTEXT, PRIMITIVE, 0, 
				 (new T_OCTETSTRING(sHA1)).getValue()));
		 
		  return TagWithSEQUENCE(baos.toByteArray());
	 }	
	
	
	public C_GeneralNames getAuthorityCertIssuer() {
		return authorityCertIssuer;
	}
	public T_INTEGER getAuthorityCertSerialNumber() {
		return authorityCertSerialNumber;
	}
	public T_OCTETSTRING getKeyIdentifier() {
		return keyIdentifier;
	}

	/* (non-Javadoc)
	 * @see tr.com.cs.signer.cert.ext.T_Extension#getValues()
	 */
	@Override
	public Collection<String> getValues() {

		Collection<String> values = new LinkedList<String>();
		// Each present field adds one string, in key identifier, issuer, serial order; absent
		// fields add nothing.
		if (keyIdentifier != null)
			values.add(keyIdentifier.toString());
		if (authorityCertIssuer != null)
			values.add(authorityCertIssuer.getNamesString());
		if (authorityCertSerialNumber != null)
			values.add(authorityCertSerialNumber.toString());
		return values;

	}

	/* (non-Javadoc)
	 * @see tr.com.cs.signer.cert.ext.T_Extension#valueToXML(org.w3c.dom.Node)
	 */
	@Override
	public void valueToXML(Node parentXML) {
		// The key identifier goes directly under the parent, while issuer and serial share an
		// element created only when at least one of them is present.
		if (keyIdentifier != null)
			C_Util.createChild(parentXML,"KeyIdentifier").setTextContent(keyIdentifier.toString());
		if (authorityCertIssuer != null || authorityCertSerialNumber != null) {
			Element thisXML = createThisXML(parentXML);
			if (authorityCertIssuer != null)
				authorityCertIssuer.toXML(thisXML);
			if (authorityCertSerialNumber != null)
			C_Util.createChild(thisXML,"AuthorityCertSerialNumber").
					setTextContent(authorityCertSerialNumber.toString());
		}
		
	}

}
