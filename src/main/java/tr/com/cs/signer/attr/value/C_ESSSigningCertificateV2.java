/*
 * Models the SigningCertificateV2 attribute value as an ordered list of C_ESSCertIDV2 entries plus
 * an optional raw policies element. Instances are parsed from DER or built from one cert ID. The
 * list is encoded inside two nested SEQUENCE tags and is also rendered as text and XML.
 */
package tr.com.cs.signer.attr.value;

import java.io.ByteArrayOutputStream;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import tr.com.cs.signer.cert.C_ESSCertIDV2;
import tr.com.cs.signer.der.C_DEREncodable;
import tr.com.cs.signer.der.C_DERObject;
import tr.com.cs.signer.util.C_Logger;
import tr.com.cs.signer.util.C_Util;

public class C_ESSSigningCertificateV2 extends C_DEREncodable{
	/**
	 * Insertion order is kept and used for encoding, toString and XML output.
	 */
	Collection<C_ESSCertIDV2> certs = new LinkedList<C_ESSCertIDV2>();
	/**
	 * Stays null unless the parsed SEQUENCE has a second child.
	 */
	C_DERObject policies;
	
	public C_ESSSigningCertificateV2(C_DERObject SignCertDER) throws Exception{
		C_Logger.doAssert(SignCertDER.getTagno() == SEQUENCE);
		
		Iterator<C_DERObject> it = SignCertDER.getChildrenIt();
		
		// The certs SEQUENCE must come first; each child is parsed as a C_ESSCertIDV2.
		C_DERObject certsDER = it.next();
		C_Logger.doAssert(certsDER.getTagno() == SEQUENCE);
		
		for (C_DERObject essCertIDDER : certsDER.getChildren()) {
			C_ESSCertIDV2 essCertID = new C_ESSCertIDV2(essCertIDDER);
			certs.add(essCertID);
		}
		
		if (it.hasNext()){
			policies = it.next();
		}
	}
	
	public C_ESSSigningCertificateV2(C_ESSCertIDV2 certID) {
		certs.add(certID);
	}
	
	public byte[] encodeDER() throws Exception{
		ByteArrayOutputStream signCertStream = new ByteArrayOutputStream(1024);
		ByteArrayOutputStream tmpStream = new ByteArrayOutputStream(1024);
		
		for (C_ESSCertIDV2 essCertID : certs) {
			tmpStream.write(essCertID.encodeDER());
		}
		
		// The inner SEQUENCE is the certs list; the outer one, added at return, is
		// SigningCertificateV2 itself.
		signCertStream.write(TagWithSEQUENCE(tmpStream.toByteArray()));
		
		return TagWithSEQUENCE(signCertStream.toByteArray());
	}

	public Collection<C_ESSCertIDV2> getCerts() {
		return certs;
	}
	
	@Override
	public String toString() {
		String sigCerts = "";
		
		for (C_ESSCertIDV2 essCertID : certs) {
			sigCerts += "\n";
			sigCerts += essCertID.toString();
		}
		
		// Drops the newline that precedes the first entry.
		return sigCerts.substring(1);
	}
	
	@Override
	public void toXML(Node parentXML) {
		Element thisXML= createThisXML(parentXML);
		
		for (C_ESSCertIDV2 essCertID : certs) {
			Element certsXML = C_Util.createChild(thisXML, "ESSCertIDV2");
			C_Util.createChild(certsXML, "CertHash").setTextContent(essCertID.getCertHash().toString());
			// Only CertHash is guaranteed; IssuerSerial is written when present.
			if (essCertID.getIssuerSerial()!=null) {
				essCertID.getIssuerSerial().toXML(certsXML);
			}
		}
	}
}
