/*
 * Reads and writes the notBefore/notAfter pair inherited from C_Validity in CRMF OptionalValidity
 * form, where either bound may be missing. The constructor fills the fields from DER, and
 * encodeDER and toXML emit only the bounds that are set.
 */
package tr.com.cs.signer.cert;

import java.io.ByteArrayOutputStream;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import tr.com.cs.signer.der.C_DERObject;
import tr.com.cs.signer.der.C_DERUtil;
import tr.com.cs.signer.der.T_TIME;
import tr.com.cs.signer.util.C_Util;

/**
 * CRMF OptionalValidity ::= SEQUENCE { notBefore [0] Time OPTIONAL, notAfter [1] Time OPTIONAL }.
 * Time bir CHOICE oldugu icin etiketler acik (explicit) kodlanir.
 */
public class C_OptionalValidity extends C_Validity {

	/**
	 * Each child is an explicit [0] or [1] wrapper, and getChild(0) unwraps the Time inside it.
	 * Any tag other than 0 is stored as notAfter.
	 */
	public C_OptionalValidity(C_DERObject derObject) throws Exception {
		for (C_DERObject child : derObject.getChildren()) {
			T_TIME time = (T_TIME) child.getChild(0).getValue();
			if (child.getTagno() == 0)
				notBefore = time;
			else
				notAfter = time;
		}
	}

	@Override
	public byte[] encodeDER() throws Exception {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// Absent bounds are skipped, so with both null the result is an empty SEQUENCE.
		if (notBefore != null)
			baos.write(C_DERUtil.encode(CONTEXT, CONSTRUCTED, 0, notBefore.encodeDER()));
		if (notAfter != null)
			baos.write(C_DERUtil.encode(CONTEXT, CONSTRUCTED, 1, notAfter.encodeDER()));
		return TagWithSEQUENCE(baos.toByteArray());
	}

	@Override
	public void toXML(Node parentXML) {
		Element thisXML = createThisXML(parentXML);
		if (notBefore != null)
			C_Util.createChild(thisXML, "NotBefore").setTextContent(notBefore.toString());
		if (notAfter != null)
			C_Util.createChild(thisXML, "NotAfter").setTextContent(notAfter.toString());
	}
}
