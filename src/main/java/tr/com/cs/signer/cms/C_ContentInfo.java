/*
 * Base for CMS ContentInfo structures, which are a SEQUENCE of a content-type OID and an optional
 * explicit [0] wrapper around the content. It can be read from an already parsed DER object,
 * keeping the wrapped content as contentDER. It can also be started from a stream, where only the
 * SEQUENCE header and the content type are read. Subclasses supply getName and may replace
 * encodeDER.
 */
package tr.com.cs.signer.cms;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import tr.com.cs.signer.der.C_DEREncodable;
import tr.com.cs.signer.der.C_DERObject;
import tr.com.cs.signer.der.C_DERUtil;
import tr.com.cs.signer.der.T_OBJECTIDENTIFIER;
import tr.com.cs.signer.util.C_Logger;
import tr.com.cs.signer.util.C_Util;

public abstract class C_ContentInfo extends C_DEREncodable {
	
	public static final String encryptedDataOID = "1.2.840.113549.1.7.6";
	public static final String signedDataOID = "1.2.840.113549.1.7.2";
	public static final String plainDataOID = "1.2.840.113549.1.7.1";
	public static final String timeStampTokenOID = "1.2.840.113549.1.9.16.1.4";
	
	protected T_OBJECTIDENTIFIER contentType;
	
	C_DERObject contentDER;
	
	/**
	 * Sets nothing, since the flag is not read, and leaves contentType and contentDER for a
	 * subclass to fill.
	 */
	public C_ContentInfo(boolean skipMe) {}
	
	public C_ContentInfo(C_DERObject contentInfoDER) throws Exception {
		C_Logger.doAssert(contentInfoDER.getTagno()==SEQUENCE);
		Iterator<C_DERObject> it=contentInfoDER.getChildrenIt();
		contentType=(T_OBJECTIDENTIFIER) it.next().getValue();
		if (it.hasNext()) {
			C_DERObject contextDER=it.next();
			C_Logger.doAssert(contextDER.getTClass()==CONTEXT, "ContentInfo should start with CONTEXT tag");
			C_Logger.doAssert(contextDER.getTagno()==0);
			// Only the first child inside [0] is kept; encodeDER rebuilds the context wrapper
			// itself.
			contentDER=contextDER.getChildrenIt().next();
		}
	}
	
	public C_ContentInfo(InputStream is) throws Exception {
		C_DERObject contentInfoDER=new C_DERObject(is, true);
		C_Logger.doAssert(contentInfoDER.getTagno()==SEQUENCE);
		try {
			// Reads the next object from the same stream as the content type and stops there;
			// contentDER stays null, so encodeDER on this base writes only the type.
			contentType=(T_OBJECTIDENTIFIER)new C_DERObject(is, true).getValue();
		} catch (Exception e) {
			// EOF or I/O failures are reported as indefinite-length input. Other exceptions are
			// rethrown as they are.
			if (String.valueOf(e.getMessage()).contains("EOF") || e instanceof IOException) {
				throw new Exception("Indefinite LENGTH FORM not Supported in DER");
			}
			throw e;
		}
	}
	
	public C_ContentInfo(String contentTypeID) {
		this.contentType=new T_OBJECTIDENTIFIER(contentTypeID);
	}
	
	/**
	 * Writes the parsed content. C_SignedDataContentInfo overrides it to write its current
	 * SignedData instead.
	 */
	@Override
	public byte[] encodeDER() throws Exception {
		ByteArrayOutputStream baos=new ByteArrayOutputStream();
		baos.write(contentType.encodeDER());
		if (contentDER!=null) {
			// explicit [0] context-specific, constructed wrapper
			baos.write(C_DERUtil.encode(CONTEXT, CONSTRUCTED, 0, contentDER.encodeDER()));
		}
		return TagWithSEQUENCE(baos.toByteArray());
	}
	
	public C_DERObject getContentDER() {
		return this.contentDER;
	}
	
	public T_OBJECTIDENTIFIER getContentType() {
		return contentType;
	}

	public abstract String getName();
	
	@Override
	public void toXML(Node parentXML) {
		Element thisXML=this.createThisXML(parentXML);
		C_Util.createChild(thisXML, "ContentType").setTextContent(this.getContentType().toString());
		// With no content, the XML holds only the ContentType element.
		if (contentDER!=null) {
			contentDER.toXML(thisXML);
		}
	}

}
