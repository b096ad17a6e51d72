/*
 * Models a user notice as a DER SEQUENCE that holds an optional notice reference and an optional
 * display text. Decoding sorts each child by its tag. Encoding writes whichever parts are present
 * in a fixed order and wraps them in a SEQUENCE. getAsString and toXML read the same two fields.
 */
package tr.com.cs.signer.cert.ext;

import java.io.ByteArrayOutputStream;
import java.util.Iterator;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import tr.com.cs.signer.der.C_DEREncodable;
import tr.com.cs.signer.der.C_DERObject;
import tr.com.cs.signer.util.C_Logger;

public class C_UserNotice extends C_DEREncodable {
	C_DisplayText	  explicitText; 			

	C_NoticeReference noticeRef;

	public C_UserNotice(C_DERObject derValue) throws Exception {
		
		// The input must be a SEQUENCE, and this is checked before any child is read.
		C_Logger.doAssert(derValue.getTagno()==SEQUENCE);
		
		Iterator<C_DERObject> it = derValue.getChildrenIt();
		
		while (it.hasNext()) {
			C_DERObject tmp = it.next();
				// Only the tag decides: a nested SEQUENCE becomes the reference and any other
				// child becomes the text, so a later child of the same kind overwrites an earlier
				// one.
				if(tmp.getTagno()==SEQUENCE)
					noticeRef = new C_NoticeReference(tmp);
			else
				explicitText = new C_DisplayText(tmp);
		}
	}

	public C_UserNotice(C_NoticeReference noticeRef,
			C_DisplayText explicitText) {
		this.explicitText=explicitText;
		this.noticeRef=noticeRef;
	}

	 @Override
	public byte[] encodeDER() throws Exception {
		 ByteArrayOutputStream baos = new ByteArrayOutputStream();
		 // The reference is written before the text; a null part is left out, so with both null
		 // the result is an empty SEQUENCE.
		 if(this.noticeRef!=null)
			 baos.write(this.noticeRef.encodeDER());
		 if(this.explicitText!=null)
			 baos.write(this.explicitText.encodeDER());
		 return TagWithSEQUENCE(baos.toByteArray());
	}

	public String getAsString() {
		// Only the explicit text yields a string, so a notice that carries just a reference gives
		// "".
		if (explicitText != null)
			return explicitText.text.getValue();
		else
			return "";
	}

	public C_DisplayText getExplicitText() {
		return explicitText;
	}
 @Override
 public void toXML(Node parentXML) {
	 Element thisXML = createThisXML(parentXML);
	 if (this.noticeRef != null)
		 this.noticeRef.toXML(thisXML);
	 if (this.explicitText != null)
		 this.explicitText.toXML(thisXML);
 }
}
