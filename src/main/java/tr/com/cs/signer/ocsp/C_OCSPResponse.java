/*
 * Parses the outer OCSP response: an enumerated status followed by optional response bytes under
 * an explicit [0] tag, which encodeDER writes back the same way. Status values are turned into
 * text through the status table. A file path set from outside can be removed with deleteFile.
 */
package tr.com.cs.signer.ocsp;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Iterator;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import tr.com.cs.signer.der.C_DEREncodable;
import tr.com.cs.signer.der.C_DERObject;
import tr.com.cs.signer.der.C_DERUtil;
import tr.com.cs.signer.der.T_ENUMERATED;
import tr.com.cs.signer.util.C_Logger;

public class C_OCSPResponse extends C_DEREncodable {
	// SUCCESSFUL (0), --Response has valid confirmations
	// malformedRequest (1), --Illegal confirmation request
	// internalError (2), --Internal error in issuer
	// tryLater (3), --Try again later
	// --(4) is not used
	// sigRequired (5), --Must sign the request
	// unauthorized (6) --Request unauthorized
	public final static String[] status = { "Successful-(İstek ve Sonuç Başarılı)",
			"MalformedRequest-(İstek biçimi doğru değil)",
			"InternalError-(Sunucu Hatasi)",
			"TryLater-(Daha Sonra Deneyiniz)", "is not used",
			"SigRequired-(İstek İmzalı Olmalı)",
			"Unauthorized-(Yetkisiz Sorgu)" };

	T_ENUMERATED responseStatus;
	C_ResponseBytes responseBytes; // OPTIONAL

	String filePath = null;

	public C_OCSPResponse(C_DERObject derObject) throws Exception {
		C_Logger.doAssert(derObject.getTagno() == SEQUENCE);
		Iterator<C_DERObject> it = derObject.getChildrenIt();

		this.responseStatus = ((T_ENUMERATED) it.next().getValue());

		// When only the status is present, responseBytes stays null and getResponseBytes returns
		// null.
		if (it.hasNext()) {
			C_DERObject nextObject = it.next();
			C_Logger
					.doAssert(nextObject.getTClass() == CONTEXT
							&& nextObject.getTagno() == 0);
			// Unwraps the [0] to reach the SEQUENCE inside it.
			nextObject = nextObject.getChildrenIt().next();
			this.responseBytes = new C_ResponseBytes(nextObject);
		}
	}

	/**
	 * Returns true when no path is set, the path is blank or the file does not exist; otherwise
	 * returns the result of File.delete.
	 */
	public boolean deleteFile() {
		if (filePath != null && filePath.trim().length() > 0) {
			File file = new File(filePath);
			if (file != null && file.exists()) {
				return file.delete();
			}
		}
		return true;
	}

	public byte[] encodeDER() throws Exception {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();

		baos.write(this.responseStatus.encodeDER());
		if (this.responseBytes != null)
			baos.write(C_DERUtil.encode(CONTEXT, CONSTRUCTED, 0,
					this.responseBytes.encodeDER()));
		return TagWithSEQUENCE(baos.toByteArray());
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public C_ResponseBytes getResponseBytes() {
		return responseBytes;
	}

	public int getResponseStatus() {
		return this.responseStatus.intValue();
	}

	/**
	 * The status value indexes the table directly, and entry 4 is a placeholder so that 5 and 6
	 * line up. A value above 6 throws ArrayIndexOutOfBoundsException here and in toXML.
	 */
	public String getResponseStatusAsString() {
		return status[this.responseStatus.intValue()];
	}

	public void toXML(Node parentXML) {
		Element thisXML = createThisXML(parentXML);
		thisXML.setAttribute("responseStatus", status[responseStatus.intValue()]);
		if (responseBytes != null) {
			responseBytes.toXML(thisXML);
		}
	}

}
