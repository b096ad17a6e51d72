/*
 * Represents a notice reference as a SEQUENCE of an organization display text followed by a nested
 * SEQUENCE of integer notice numbers. The parsing constructor reads those two children in order
 * and collects every integer of the inner sequence. The second constructor adopts the given
 * organization and collection as they are, and encodeDER rebuilds the same nesting.
 */
package tr.com.cs.signer.cert.ext;

import java.io.ByteArrayOutputStream;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import tr.com.cs.signer.der.C_DEREncodable;
import tr.com.cs.signer.der.C_DERObject;
import tr.com.cs.signer.der.T_INTEGER;
import tr.com.cs.signer.util.C_Logger;
import tr.com.cs.signer.util.C_Util;

public class C_NoticeReference extends C_DEREncodable {
	C_DisplayText organization;
	Collection<T_INTEGER> noticeNumbers = new LinkedList<T_INTEGER>();

	public C_NoticeReference(C_DERObject derObject) throws Exception {
		C_Logger.doAssert(derObject.getTagno() == SEQUENCE);
		Iterator<C_DERObject> it = derObject.getChildrenIt();
		organization = new C_DisplayText(it.next());
		C_DERObject seqInts = it.next();
		// The iterator is reused for the inner sequence, so any children of the outer SEQUENCE
		// after the second are never read.
		it = seqInts.getChildrenIt();
		while (it.hasNext()) {
			noticeNumbers.add((T_INTEGER) it.next().getValue());
		}
	}

	public C_NoticeReference(C_DisplayText organization,
			Collection<T_INTEGER> noticeNumbers) throws Exception {
		this.noticeNumbers = noticeNumbers;
		this.organization = organization;
	}

	@Override
	public byte[] encodeDER() throws Exception {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		if (organization != null) {
			baos.write(organization.encodeDER());
		}
		// A null collection leaves out the inner SEQUENCE entirely, while an empty collection
		// still writes an empty inner SEQUENCE.
		if (noticeNumbers != null) {
			ByteArrayOutputStream baosTemp = new ByteArrayOutputStream();
			for (T_INTEGER noticeNumber : noticeNumbers) {
				baosTemp.write(noticeNumber.encodeDER());
			}
			baos.write(TagWithSEQUENCE(baosTemp.toByteArray()));
		}
		return TagWithSEQUENCE(baos.toByteArray());
	}

	@Override
	public void toXML(Node parentXML) {
		Element thisXML = createThisXML(parentXML);
		organization.toXML(thisXML);
		Element noticeXML = C_Util.createChild(thisXML, "NoticeNumbers");

		if (noticeNumbers != null) {
			Iterator<T_INTEGER> it = noticeNumbers.iterator();
			T_INTEGER number;
			while (it.hasNext()) {
				number = it.next();
				C_Util.createChild(noticeXML, "NNumber").setTextContent(number.toString());
			}
		}
	}
}
