/*
 * Holds the optional precision of a time-stamp's generation time, as whole seconds plus
 * millisecond and microsecond parts, read from a DER SEQUENCE and written back as one. The
 * constructor fills whichever fields the sequence carries, and encodeDER, toString and toXML each
 * skip the fields left null, so any subset of the three round-trips.
 */
package tr.com.cs.signer.ts;

import java.io.ByteArrayOutputStream;
import java.util.Iterator;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import tr.com.cs.signer.der.C_DEREncodable;
import tr.com.cs.signer.der.C_DERObject;
import tr.com.cs.signer.der.C_DERUtil;
import tr.com.cs.signer.der.T_INTEGER;
import tr.com.cs.signer.der.T_OCTETSTRING;
import tr.com.cs.signer.util.C_Logger;
import tr.com.cs.signer.util.C_Util;

public class C_Accuracy extends C_DEREncodable {
	/**
	 * Stays null when the sequence has no untagged child; likewise millis and micros stay null
	 * without their [0] or [1] element.
	 */
	T_INTEGER seconds;
	T_OCTETSTRING millis;
	T_OCTETSTRING micros;
	
	public C_Accuracy(final C_DERObject pAccuracy) throws Exception {
		C_Logger.doAssert (pAccuracy.getTagno() == SEQUENCE);
		final Iterator<C_DERObject> it = pAccuracy.getChildrenIt();
		while (it.hasNext()){
			final C_DERObject item = it.next();
			// Context tags [0] and [1] pick millis and micros, and any other context tag is
			// skipped. Every child that is not context-specific is taken as seconds, with a later
			// one overwriting an earlier one.
			if (item.getTClass() == CONTEXT){
				if (item.getTagno() == 0){
					millis = (T_OCTETSTRING) item.getValue();
				}
				else if (item.getTagno() == 1){
					micros = (T_OCTETSTRING) item.getValue();
				}
			}
			else {
				seconds = (T_INTEGER) item.getValue();
			}
		}
	}
	
	public byte[] encodeDER() throws Exception {
		final ByteArrayOutputStream baos = new ByteArrayOutputStream();
		if (seconds != null){
			baos.write(seconds.encodeDER());
		}
		if (millis != null){
			// Only the content bytes of the octet string are wrapped under a primitive context tag
			// [0] (or [1] below). The tag therefore replaces the universal one rather than
			// enclosing it, which matches how the constructor reads them.
			baos.write((C_DERUtil.encode(CONTEXT,
					PRIMITIVE, 0,millis.getValue())));
		}
		if (micros != null){
			baos.write((C_DERUtil.encode(CONTEXT,
					PRIMITIVE, 1,micros.getValue()))); 
		}
		return TagWithSEQUENCE(baos.toByteArray());
	}

	/**
	 * Field texts are joined with no separator and absent ones add nothing, so an empty accuracy
	 * yields "".
	 */
	public String toString() {
		return 	(seconds != null ? seconds.toString() : "") + 
				(millis != null ? millis.toString() : "") + 
				(micros != null ? micros.toString() : "");
	}


	public void toXML(Node pParent) {
		final Element node = createThisXML(pParent);
		if (seconds != null){
			C_Util.createChild(node, "Seconds").setTextContent(seconds.toString());
		}
		if (millis != null){
			C_Util.createChild(node, "Millis").setTextContent(millis.toString());
		}
		if (micros != null){
			C_Util.createChild(node, "Micros").setTextContent(micros.toString());
		}
	}
	

}
