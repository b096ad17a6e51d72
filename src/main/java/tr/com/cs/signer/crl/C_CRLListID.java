/*
 * Holds a flat list of C_CrlValidatedID entries that is read from and written to a DER sequence of
 * sequences, and can also render them as text or XML. Parsing walks every inner sequence and
 * appends all of their entries to one collection in order. Encoding writes every entry into a
 * single inner sequence inside one outer sequence.
 */
package tr.com.cs.signer.crl;

import java.io.ByteArrayOutputStream;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import tr.com.cs.signer.cert.C_CertificateList;
import tr.com.cs.signer.der.C_DEREncodable;
import tr.com.cs.signer.der.C_DERObject;
import tr.com.cs.signer.util.C_Logger;

/**
 *  <pre>
 * crlListID CRLListID ::= SEQUENCE OF SEQUENCE OF C_CrlValidatedID
 * </pre>
 */
public class C_CRLListID extends C_DEREncodable {

	private Collection<C_CrlValidatedID> crlValidatedIDs = new LinkedList<C_CrlValidatedID>();

	public C_CRLListID(C_DERObject crlListIDDER) throws Exception {
		// The outer object and each of its children must carry the SEQUENCE tag. Entries from all
		// children go into the same collection, so their grouping into inner sequences is not
		// kept.
		C_Logger.doAssert(crlListIDDER.getTagno() == SEQUENCE);

		Iterator<C_DERObject> it = crlListIDDER.getChildrenIt();
		while(it.hasNext()) {
			C_DERObject next = it.next();
			C_Logger.doAssert(next.getTagno() == SEQUENCE);
			Iterator<C_DERObject> nextIt = next.getChildrenIt();
			while(nextIt.hasNext()) {
				crlValidatedIDs.add(new C_CrlValidatedID(nextIt.next()));
			}
		}
	}

	public C_CRLListID() {
	}

	public void add(C_CrlValidatedID crlValidatedID) {
		crlValidatedIDs.add(crlValidatedID);
	}

	/**
	 * Bir SIL verilip bu listeye {@link C_CrlValidatedID} olarak eklenir.
	 * @param certificateList
	 * @throws Exception
	 */
	public void add(C_CertificateList certificateList) throws Exception {
		C_CrlValidatedID crlValidatedID = new C_CrlValidatedID(certificateList);
		crlValidatedIDs.add(crlValidatedID);
	}

	/**
	 * {@inheritDoc}
	 *
	 *  <pre>
	 * crlListID CRLListID ::= SEQUENCE OF SEQUENCE OF C_CrlValidatedID
	 * </pre>
	 */
	public byte[] encodeDER() throws Exception {
		// Entries are concatenated in collection order. The double wrap gives an outer SEQUENCE
		// holding one inner SEQUENCE with every entry, so a list parsed from three inner sequences
		// re-encodes with one.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		for (C_CrlValidatedID crlValidatedID : crlValidatedIDs) {
			baos.write(crlValidatedID.encodeDER());
		}

		/*SEQUENCE TAG: 0x30*/
		return TagWithSEQUENCE(TagWithSEQUENCE(baos.toByteArray()));
	}

	/**
	 * Returns the field itself, so entries a caller adds or removes here change later encoding,
	 * toString and toXML output.
	 */
	public Collection<C_CrlValidatedID> getCrlValidatedIDs() {
		return crlValidatedIDs;
	}

	public String toString() {
		String str = "";
		for (C_CrlValidatedID crlValidatedID : crlValidatedIDs) {
			str += crlValidatedID.toString();
		}

		return str;
	}

	public void toXML(Node parentXML) {

		// Each entry appends its own XML under the element created for this object.
		Element thisXML = createThisXML(parentXML);
		for (C_CrlValidatedID crlValidatedID : crlValidatedIDs) {
			crlValidatedID.toXML(thisXML);
		}
	}
}
