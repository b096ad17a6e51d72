/*
 * Holds the CMS SignerIdentifier CHOICE, which is either an issuerAndSerialNumber or a
 * subjectKeyIdentifier, and converts it between DER, text and XML. Each constructor fills one
 * alternative, and encoding and XML output pick the subject key identifier whenever it is set.
 */
package tr.com.cs.signer.cms;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import tr.com.cs.signer.der.C_DEREncodable;
import tr.com.cs.signer.der.C_DERObject;
import tr.com.cs.signer.der.C_DERUtil;
import tr.com.cs.signer.der.T_OCTETSTRING;
import tr.com.cs.signer.util.C_Util;

public class C_SignerIdentifier extends C_DEREncodable
{
	private C_IssuerAndSerialNumber issuerAndSerialNumber;
	private T_OCTETSTRING subjectKeyIdentifier;

	public C_SignerIdentifier(C_DERObject derObject) throws Exception
	{
		// A context tag [0] marks the subject key identifier alternative; every other tag is
		// parsed as IssuerAndSerialNumber.
		if (derObject.getTClass() == CONTEXT && derObject.getTagno() == 0)
			subjectKeyIdentifier = (T_OCTETSTRING)derObject.getValue();
		else
			this.issuerAndSerialNumber = new C_IssuerAndSerialNumber(derObject);
	}
	public C_SignerIdentifier(T_OCTETSTRING subjectKeyIdentifier) {this.subjectKeyIdentifier = subjectKeyIdentifier;}
	public C_SignerIdentifier(C_IssuerAndSerialNumber issuerAndSerialNumber) {this.issuerAndSerialNumber = issuerAndSerialNumber;}
	public byte[] encodeDER() throws Exception
	{
		if (subjectKeyIdentifier != null)
			return C_DERUtil.encode(CONTEXT,PRIMITIVE,0,subjectKeyIdentifier.getValue());
		else
			return issuerAndSerialNumber.encodeDER();
	}
	public C_IssuerAndSerialNumber getIssuerAndSerialNumber(){return issuerAndSerialNumber;}
	public T_OCTETSTRING getSubjectKeyIdentifier(){return subjectKeyIdentifier;}
	public String toString()
	{
		// Checks the issuer alternative first, unlike encodeDER and toXML. With only one
		// alternative set, the result is the same.
		if (issuerAndSerialNumber != null)
			return issuerAndSerialNumber.toString();
		else
			return subjectKeyIdentifier.toString();
	}
	public void toXML(Node parentXML)
	{
		Element thisXML = createThisXML(parentXML);
		if (subjectKeyIdentifier != null)
			C_Util.createChild(thisXML,"SubjectKeyIdentifier").setTextContent(subjectKeyIdentifier.toString());
		else
			issuerAndSerialNumber.toXML(thisXML);
	}
}
