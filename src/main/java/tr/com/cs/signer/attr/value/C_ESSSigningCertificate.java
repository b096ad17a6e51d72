/*
 * Models the SigningCertificate attribute value as an ordered list of C_ESSCertID entries plus an
 * optional raw policies element. Instances are built either by parsing a DER SEQUENCE or from a
 * single cert ID. encodeDER, toString and toXML all walk the same list in insertion order.
 */
package tr.com.cs.signer.attr.value;

import java.io.ByteArrayOutputStream;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import tr.com.cs.signer.cert.C_ESSCertID;
import tr.com.cs.signer.der.C_DEREncodable;
import tr.com.cs.signer.der.C_DERObject;
import tr.com.cs.signer.util.C_Logger;
import tr.com.cs.signer.util.C_Util;

/*
 SigningCertificate ::= SEQUENCE {
                          certs SEQUENCE OF ESSCertID,
                          policies SEQUENCE OF PolicyInformation OPTIONAL }
*/
public class C_ESSSigningCertificate extends C_DEREncodable{
	/**
	 * A LinkedList keeps insertion order, and that is the order in which cert IDs are encoded,
	 * printed and written to XML.
	 */
	Collection<C_ESSCertID> certs = new LinkedList<C_ESSCertID>();
	/**
	 * Holds the optional policies child as raw DER; it stays null when the parsed SEQUENCE has
	 * only the certs child.
	 */
	C_DERObject policies;
	
	public C_ESSSigningCertificate(C_DERObject SignCertDER) throws Exception{
		C_Logger.doAssert(SignCertDER.getTagno() == SEQUENCE);
		
		Iterator<C_DERObject> it = SignCertDER.getChildrenIt();
		
		// The first child must be the certs SEQUENCE; each of its children becomes one
		// C_ESSCertID, in parsed order.
		C_DERObject certsDER = it.next();
		C_Logger.doAssert(certsDER.getTagno() == SEQUENCE);
		
		for (C_DERObject essCertIDDER : certsDER.getChildren()) {
			C_ESSCertID essCertID = new C_ESSCertID(essCertIDDER);
			certs.add(essCertID);
		}
		
		// A second child, if present, is kept unparsed as policies.
		if (it.hasNext()){
			policies = it.next();
		}
	}
	
	public C_ESSSigningCertificate(C_ESSCertID certID) {
		certs.add(certID);
	}
	
	public byte[] encodeDER() throws Exception{
		ByteArrayOutputStream signCertStream = new ByteArrayOutputStream(1024);
		ByteArrayOutputStream tmpStream = new ByteArrayOutputStream(1024);
		
		for (C_ESSCertID essCertID : certs) {
			tmpStream.write(essCertID.encodeDER());
		}
		
		// The inner tag forms the certs SEQUENCE OF ESSCertID, and the tag applied at return forms
		// the SigningCertificate SEQUENCE around it.
		signCertStream.write(TagWithSEQUENCE(tmpStream.toByteArray()));
		
		return TagWithSEQUENCE(signCertStream.toByteArray());
	}

	public Collection<C_ESSCertID> getCerts() {
		return certs;
	}
	
	@Override
	public String toString() {
		String sigCerts = "";
		
		for (C_ESSCertID essCertID : certs) {
			sigCerts += "\n";
			sigCerts += essCertID.toString();
		}
		
		// Each entry is prefixed with a newline, so substring(1) drops only the first one.
		return sigCerts.substring(1);
	}
	
	@Override
	public void toXML(Node parentXML) {
		Element thisXML= createThisXML(parentXML);
		
		for (C_ESSCertID essCertID : certs) {
			Element certsXML = C_Util.createChild(thisXML, "ESSCertID");
			C_Util.createChild(certsXML, "CertHash").setTextContent(essCertID.getCertHash().toString());
			// IssuerSerial is optional, so CertHash is the only child every ESSCertID element is
			// sure to get.
			if (essCertID.getIssuerSerial()!=null) {
				essCertID.getIssuerSerial().toXML(certsXML);
			}
		}
	}
}
