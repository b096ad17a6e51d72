/*
 * Pairs an OCSP identifier with an optional hash of the response, and converts the pair between
 * DER, where it is a SEQUENCE holding the identifier and then the hash when present, and XML. The
 * hash is left out of both encodings when it is null, so a reference parsed without a hash
 * re-encodes without one.
 */
package tr.com.cs.signer.ocsp;

import java.io.ByteArrayOutputStream;
import java.util.Iterator;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import tr.com.cs.signer.cert.C_OtherHash;
import tr.com.cs.signer.der.C_DEREncodable;
import tr.com.cs.signer.der.C_DERObject;
import tr.com.cs.signer.util.C_Logger;

public class C_OcspResponsesID extends C_DEREncodable {
    private C_OcspIdentifier ocspIdentifier;
    private C_OtherHash ocspRepHash;

	public C_OcspResponsesID(C_DERObject ocspResponsesIDDER) throws Exception {
		C_Logger.doAssert(ocspResponsesIDDER.getTagno()==SEQUENCE);
		// The identifier is required. A second child is read as the hash, and any third child
		// fails the final assertion.
		C_Logger.doAssert(ocspResponsesIDDER.getChildren().size()>=1);
		
		Iterator<C_DERObject> it = ocspResponsesIDDER.getChildrenIt();
		this.ocspIdentifier = new C_OcspIdentifier(it.next());
		if(it.hasNext())
			ocspRepHash = new C_OtherHash(it.next());
		C_Logger.doAssert(!it.hasNext());
	}

	public C_OcspResponsesID(C_OcspIdentifier ocspIdentifier, C_OtherHash ocspRepHash) {
		super();
		this.ocspIdentifier = ocspIdentifier;
		this.ocspRepHash = ocspRepHash;
	}

	public C_OcspResponsesID(C_OcspIdentifier ocspIdentifier) {
		super();
		this.ocspIdentifier = ocspIdentifier;
	}

	public byte[] encodeDER() throws Exception {
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		os.write(ocspIdentifier.encodeDER());
		// Without a hash, the SEQUENCE holds only the identifier, matching the one-child form the
		// parser accepts.
		if(ocspRepHash != null)
			os.write(ocspRepHash.encodeDER());
		return TagWithSEQUENCE(os.toByteArray());
	}

	public C_OcspIdentifier getOcspIdentifier() {
		return ocspIdentifier;
	}

	public void setOcspIdentifier(C_OcspIdentifier ocspIdentifier) {
		this.ocspIdentifier = ocspIdentifier;
	}

	public C_OtherHash getOcspRepHash() {
		return ocspRepHash;
	}

	public void setOcspRepHash(C_OtherHash ocspRepHash) {
		this.ocspRepHash = ocspRepHash;
	}

	/**
	 * Delegates to the identifier, so the result is always its fixed label.
	 */
	public String toString() {
		return ocspIdentifier.toString();
	}
	
	public void toXML(Node parentXML) {
		Element thisXML = createThisXML(parentXML);
		ocspIdentifier.toXML(thisXML);
		if(ocspRepHash != null)
			ocspRepHash.toXML(thisXML);
	} 
	
}
