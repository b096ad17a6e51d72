/*
 * Holds a list of OCSP response references and converts it between DER and XML. The DER form is
 * one outer SEQUENCE wrapping a SEQUENCE whose elements are the references. Parsing collects the
 * references from every inner SEQUENCE into one flat list, and encoding writes them all back under
 * a single inner SEQUENCE.
 */
package tr.com.cs.signer.ocsp;

import java.io.ByteArrayOutputStream;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import tr.com.cs.signer.der.C_DEREncodable;
import tr.com.cs.signer.der.C_DERObject;
import tr.com.cs.signer.util.C_Logger;

public class C_OcspListID extends C_DEREncodable {
	private Collection<C_OcspResponsesID> ocspResponses;
	
	public C_OcspListID(C_DERObject ocspListIDDER) throws Exception {
		super();
		C_Logger.doAssert(ocspListIDDER.getTagno()==SEQUENCE);
		ocspResponses = new LinkedList<C_OcspResponsesID>();
		// Each child of the outer SEQUENCE must itself be a SEQUENCE, and each of its children
		// becomes one reference, kept in order of appearance.
		Iterator<C_DERObject> it = ocspListIDDER.getChildrenIt();
		while(it.hasNext()) {
			C_DERObject der = it.next();
			C_Logger.doAssert(der.getTagno()==SEQUENCE);
			
			Iterator<C_DERObject> it2 = der.getChildrenIt();
			while(it2.hasNext()) {
				der = it2.next();
				ocspResponses.add(new C_OcspResponsesID(der));
			}
		}
	}

	/**
	 * Starts empty, so references are appended with add before encoding.
	 */
	public C_OcspListID() {
		ocspResponses = new LinkedList<C_OcspResponsesID>();
	}

	public void add(C_OcspResponsesID ocspResponsesID) {
		ocspResponses.add(ocspResponsesID);
	}
	
	public byte[] encodeDER() throws Exception {
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		for (C_OcspResponsesID ocspResponsesID : ocspResponses) {
			os.write(ocspResponsesID.encodeDER());
		}
		// The inner tag wraps the list of references and the outer tag wraps that list, matching
		// the two levels the parser reads.
		return TagWithSEQUENCE(TagWithSEQUENCE(os.toByteArray()));
	}

	/**
	 * Returns the live list, so changes by callers affect later encoding.
	 */
	public Collection<C_OcspResponsesID> getOcspResponses() {
		return ocspResponses;
	}
	
	public void toXML(Node parentXML) {
		Element thisXML = createThisXML(parentXML);
		for (C_OcspResponsesID ocspResponsesID : ocspResponses) {
			ocspResponsesID.toXML(thisXML);
		}
	}
}
