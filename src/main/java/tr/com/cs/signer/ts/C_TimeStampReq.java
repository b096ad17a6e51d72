package tr.com.cs.signer.ts;

import java.io.ByteArrayOutputStream;
import java.util.Iterator;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import tr.com.cs.signer.cert.C_Extensions;
import tr.com.cs.signer.der.C_DEREncodable;
import tr.com.cs.signer.der.C_DERObject;
import tr.com.cs.signer.der.C_DERUtil;
import tr.com.cs.signer.der.T_BOOLEAN;
import tr.com.cs.signer.der.T_INTEGER;
import tr.com.cs.signer.der.T_OBJECTIDENTIFIER;
import tr.com.cs.signer.util.C_Logger;
import tr.com.cs.signer.util.C_Util;

/**
 * <p>
 * <b>ASN 1 Description</b>
 * <code>
 * TimeStampReq ::= SEQUENCE {
 * 		version                      INTEGER  { v1(1) },
 * 		messageImprint MessageImprint,
 *   	--a hash algorithm OID and the hash value of the data to be
 * 	    --time-stamped
 * 		reqPolicy             TSAPolicyId                OPTIONAL,
 * 		nonce                INTEGER                 OPTIONAL,
 * 		certReq                     BOOLEAN           DEFAULT FALSE,
 * 		extensions      [0] IMPLICIT Extensions         OPTIONAL }
 * </code>
 */
public class C_TimeStampReq 
	extends C_DEREncodable {
	T_BOOLEAN certReq;
	C_Extensions extensions;
	C_MessageImprint messageImprint;
	T_INTEGER nonce;
	T_OBJECTIDENTIFIER reqPolicy;
	T_INTEGER version;
	
	/**
	 * certReq is set to TRUE explicitly even though the ASN.1 default is FALSE, so it is always
	 * written; nonce is always 0 here.
	 */
	public C_TimeStampReq(C_MessageImprint messageImprint, String reqPolicyID) {
		version = new T_INTEGER(1);
		this.messageImprint = messageImprint;
		this.reqPolicy = new T_OBJECTIDENTIFIER(reqPolicyID);
		this.nonce = new T_INTEGER(0);
		this.certReq = new T_BOOLEAN(true);
	}
	
	/**
	 * reqPolicy stays null, so encodeDER and toXML leave it out.
	 */
	public C_TimeStampReq(C_MessageImprint messageImprint) {
		version = new T_INTEGER(1);
		this.messageImprint = messageImprint;
		this.nonce = new T_INTEGER(0);
		this.certReq = new T_BOOLEAN(true);
	}
	
	/**
	 * The input must be a SEQUENCE (universal tag 16). The first two children are always read as
	 * version and then messageImprint, so their order is fixed. Fields missing from the input stay
	 * null.
	 */
	public C_TimeStampReq(C_DERObject derObject) throws Exception {
		C_Logger.doAssert(derObject.getTagno() == SEQUENCE);
		Iterator<C_DERObject> it = derObject.getChildrenIt();
		this.version = (T_INTEGER)it.next().getValue();
		this.messageImprint = new C_MessageImprint(it.next());
		while(it.hasNext()) {
			C_DERObject nextObject = it.next();
			// Optional fields are matched by universal tag (6 OBJECT IDENTIFIER, 2 INTEGER, 1
			// BOOLEAN), so their order in the input does not matter. Anything else must be
			// context-specific [0], or the assert fails.
			if(nextObject.getTagno() == OBJECT_IDENTIFIER) {
				this.reqPolicy = (T_OBJECTIDENTIFIER)nextObject.getValue();
			} else if(nextObject.getTagno() == INTEGER) {
				this.nonce = (T_INTEGER)nextObject.getValue();
			} else if(nextObject.getTagno() == BOOLEAN) {
				this.certReq = (T_BOOLEAN)nextObject.getValue();
			} else {
				C_Logger.doAssert(nextObject.getTClass() == CONTEXT &&
						nextObject.getTagno() == 0);
				// Only the first child of the [0] element is passed to C_Extensions.
				this.extensions = new C_Extensions(nextObject.getChildrenIt().next());
			}
		}
	}
	
/**
 * Fields are written in ASN.1 order, and null optional fields are skipped. Moving a write changes
 * the encoding.
 */
@Override
public byte[] encodeDER() throws Exception {
	ByteArrayOutputStream baos = new ByteArrayOutputStream();
	baos.write(this.version.encodeDER());
	baos.write(this.messageImprint.encodeDER());
	if(this.reqPolicy != null) {
		baos.write(this.reqPolicy.encodeDER());
	}
	if(this.nonce != null) {
		baos.write(this.nonce.encodeDER());
	}
	if(this.certReq != null) {
		baos.write(this.certReq.encodeDER());
	}
	if(this.extensions != null) {
		// Context class 128 with the constructed bit 0x20 and tag 0 give the [0] wrapper that the
		// decoder checks for with getTClass() == CONTEXT.
		baos.write(C_DERUtil
				.encode(CONTEXT, CONSTRUCTED,0,this.extensions.encodeDER()));
	}
	return this.TagWithSEQUENCE(baos.toByteArray());
}

/**
 * @return the certReq
 */
public T_BOOLEAN getCertReq() {
	return this.certReq;
}

/**
 * @param certReq the certReq to set
 */
public void setCertReq(T_BOOLEAN certReq) {
	this.certReq = certReq;
}

/**
 * @return the extensions
 */
public C_Extensions getExtensions() {
	return this.extensions;
}

/**
 * @param extensions the extensions to set
 */
public void setExtensions(C_Extensions extensions) {
	this.extensions = extensions;
}

/**
 * @return the messageImprint
 */
public C_MessageImprint getMessageImprint() {
	return this.messageImprint;
}

/**
 * @param messageImprint the messageImprint to set
 */
public void setMessageImprint(C_MessageImprint messageImprint) {
	this.messageImprint = messageImprint;
}

/**
 * @return the nonce
 */
public T_INTEGER getNonce() {
	return this.nonce;
}

/**
 * @param nonce the nonce to set
 */
public void setNonce(T_INTEGER nonce) {
	this.nonce = nonce;
}

/**
 * @return the reqPolicy
 */
public T_OBJECTIDENTIFIER getReqPolicy() {
	return this.reqPolicy;
}

/**
 * @param reqPolicy the reqPolicy to set
 */
public void setReqPolicy(T_OBJECTIDENTIFIER reqPolicy) {
	this.reqPolicy = reqPolicy;
}

/**
 * @return the version
 */
public T_INTEGER getVersion() {
	return this.version;
}

/**
 * @param version the version to set
 */
public void setVersion(T_INTEGER version) {
	this.version = version;
}

/**
 * version and messageImprint must be non-null. The optional fields are emitted only when set.
 */
@Override
public void toXML(Node parentXML) {
	Element thisXML = this.createThisXML(parentXML);
	C_Util.createChild(thisXML, "version").setTextContent(this.version.toString());
	this.messageImprint.toXML(thisXML);
	if(this.reqPolicy != null) {
		C_Util.createChild(thisXML, "reqPolicy").setTextContent(this.reqPolicy.toString());
	}
	if(this.nonce != null) {
		C_Util.createChild(thisXML, "nonce").setTextContent(this.nonce.toString());
	}
	if(this.certReq != null) {
		C_Util.createChild(thisXML, "certReq").setTextContent(this.certReq.toString());
	}
	if(this.extensions != null) {
		this.extensions.toXML(thisXML);
	}
}

}
