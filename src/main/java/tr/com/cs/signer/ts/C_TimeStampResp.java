/*
 * Decodes a DER TimeStampResp SEQUENCE into its PKIStatusInfo and, when a second element is
 * present, a time-stamp token, and can write both back as DER or as XML children. The constructor
 * does all the parsing; encodeDER and toXML only read the fields it filled, so timeStampToken and
 * timeStampDERObject stay null for a response that carries only a status.
 */
package tr.com.cs.signer.ts;

import java.io.ByteArrayOutputStream;
import java.util.Iterator;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import tr.com.cs.signer.attr.value.C_TimeStampToken;
import tr.com.cs.signer.der.C_DEREncodable;
import tr.com.cs.signer.der.C_DERObject;
import tr.com.cs.signer.util.C_Logger;

/**
 * <p>
 * <b>ASN 1 Description</b>
 * <code>
 * TimeStampResp ::= SEQUENCE {
 * 		status                  PKIStatusInfo,
 * 		timeStampToken          TimeStampToken     OPTIONAL }
 * 
 * </code>
 */
public class C_TimeStampResp extends C_DEREncodable {
	C_PKIStatusInfo status;
	C_TimeStampToken timeStampToken;
	/**
	 * Keeps the token element as it was received, alongside the parsed token, so callers can reach
	 * the raw DER through getTimeStampDERObject.
	 */
	C_DERObject timeStampDERObject;
	
	public C_TimeStampResp(String timeStampType, C_DERObject derObject) throws Exception {
		C_Logger.doAssert(derObject.getTagno() == SEQUENCE);
		Iterator<C_DERObject> it = derObject.getChildrenIt();
		this.status = new C_PKIStatusInfo(it.next());
		if(it.hasNext()) {
			this.timeStampDERObject = it.next();
			this.incTabSpace();
			this.timeStampToken = new C_TimeStampToken(timeStampType, 
					this.timeStampDERObject);
			this.decTabSpace();
		}
	}
	
	@Override
	public byte[] encodeDER() throws Exception {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		baos.write(this.status.encodeDER());
		// The token is re-encoded from the parsed object, not copied from timeStampDERObject.
		if(this.timeStampToken != null) {
			baos.write(this.timeStampToken.encodeDER());
		}
		return this.TagWithSEQUENCE(baos.toByteArray());
	}

	/**
	 * @return the status
	 */
	public C_PKIStatusInfo getStatus() {
		return this.status;
	}
	
	/**
	 * @return the timeStampDERObject
	 */
	public C_DERObject getTimeStampDERObject() {
		return this.timeStampDERObject;
	}

	/**
	 * @return the timeStampToken
	 */
	public C_TimeStampToken getTimeStampToken() {
		return this.timeStampToken;
	}

	@Override
	public void toXML(Node parentXML) {
		Element thisXML = this.createThisXML(parentXML);
		this.status.toXML(thisXML);
		if(this.timeStampToken != null) {
			this.timeStampToken.toXML(thisXML);
		}
	}
}
