/*
 * Models an OCSP TBSRequest as a DER-encodable value: an optional version, an optional requestor
 * name, the list of per-certificate requests and optional extensions. It is built in one of two
 * ways. Parsing a DER SEQUENCE uses context tags 0, 1 and 2 for the optional fields and takes the
 * requests from the untagged SEQUENCE. Building from one or more certificates fills only the
 * request list. encodeDER writes the fields back in the order version, requestor name, request
 * list, extensions, and toXML mirrors that order into a DOM tree.
 */
package tr.com.cs.signer.ocsp;

import java.io.ByteArrayOutputStream;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import tr.com.cs.signer.cert.C_Certificate;
import tr.com.cs.signer.cert.C_Extensions;
import tr.com.cs.signer.cms.C_GeneralName;
import tr.com.cs.signer.der.C_DEREncodable;
import tr.com.cs.signer.der.C_DERObject;
import tr.com.cs.signer.der.C_DERUtil;
import tr.com.cs.signer.der.T_INTEGER;
import tr.com.cs.signer.util.C_Logger;
import tr.com.cs.signer.util.C_Util;

public class C_TBSRequest extends C_DEREncodable {

	C_Extensions requestExtensions; // [2] Optional
	Collection<C_Request> requestList;
	C_GeneralName requestorName; // [1] Optional
	T_INTEGER version;// [0] Optional

	public C_TBSRequest(C_DERObject derObject) throws Exception {

		// Children are read in stream order. Context-class children are matched by tag number, and
		// any other child must be a SEQUENCE whose own children each become a C_Request.
		C_Logger.doAssert(derObject.getTagno() == SEQUENCE);

		Iterator<C_DERObject> it = derObject.getChildrenIt();
		while (it.hasNext()) {
			C_DERObject nextObject = it.next();
			if (nextObject.getTClass() == CONTEXT) {

				if (nextObject.getTagno() == 0) {
					// The tag [0] object's value is cast directly to T_INTEGER, so it must already
					// hold the decoded integer.
					version = (T_INTEGER) nextObject.getValue();
				}

				if (nextObject.getTagno() == 1) {
					requestorName = new C_GeneralName(nextObject);
				}
				if (nextObject.getTagno() == 2) {
					requestExtensions = new C_Extensions(nextObject);
				}

			} else {
				C_Logger.doAssert(nextObject.getTagno() == SEQUENCE);
				requestList = new LinkedList<C_Request>();
				Iterator<C_DERObject> childrenIt = nextObject.getChildrenIt();
				while (childrenIt.hasNext()) {
					requestList.add(new C_Request(childrenIt.next()));
				}
			}
		}
	}

	/**
	 * Only the request list is set here, so encodeDER emits just the wrapped list unless the
	 * setters add a version, requestor name or extensions.
	 */
	public C_TBSRequest(C_Certificate cert) throws Exception {
		requestList = new LinkedList<C_Request>();
		requestList.add(new C_Request(cert));
	}

	/**
	 * An empty array gives an empty request list, which is encoded as an empty SEQUENCE.
	 */
	public C_TBSRequest(C_Certificate[] certs) throws Exception {
		requestList = new LinkedList<C_Request>();
		for (int i = 0; i < certs.length; i++) {
			requestList.add(new C_Request(certs[i]));
		}
	}

	public byte[] encodeDER() throws Exception {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();

		// [0] version
		if (version != null) {
			// Version and requestor name are each wrapped in an explicit constructed context tag,
			// [0] and [1], around their own encoding.
			baos.write(C_DERUtil.encode(CONTEXT, CONSTRUCTED, 0, version.encodeDER()));
		}

		// [1] request name
		if (requestorName != null) {
			baos.write(C_DERUtil.encode(CONTEXT, CONSTRUCTED, 1, requestorName.encodeDER()));
		}

		ByteArrayOutputStream tmp = new ByteArrayOutputStream();
		for (C_Request request : requestList) {
			tmp.write(request.encodeDER());
		}

		// Each C_Request encodes itself, and their concatenation is wrapped as one SEQUENCE. The
		// whole body is wrapped again as the outer SEQUENCE on return.
		baos.write(TagWithSEQUENCE(tmp.toByteArray()));

		// [2] request Extensions
		if (requestExtensions != null) {
			// Extension bytes are appended exactly as C_Extensions.encodeDER returns them, with no
			// wrapping added here.
			baos.write(requestExtensions.encodeDER());
		}

		return TagWithSEQUENCE(baos.toByteArray());

	}

	public C_Extensions getRequestExtensions() {
		return requestExtensions;
	}

	public void setRequestExtensions(C_Extensions requestExtensions) {
		this.requestExtensions = requestExtensions;
	}

	public Collection<C_Request> getRequestList() {
		return requestList;
	}

	public C_GeneralName getRequestorName() {
		return requestorName;
	}

	public void setRequestorName(C_GeneralName requestorName) {
		this.requestorName = requestorName;
	}

	public T_INTEGER getVersion() {
		return version;
	}

	public void setVersion(T_INTEGER version) {
		this.version = version;
	}

	@Override
	public void toXML(Node parentXML) {

		Element thisXML = createThisXML(parentXML);

		if (version != null) {
			C_Util.createChild(thisXML, "Version").setTextContent(version.toString());
		}

		if (requestorName != null) {
			requestorName.toXML(thisXML);
		}

		Element reqListXML = C_Util.createChild(thisXML, "ReuqestList");
		for (C_Request request : requestList) {
			request.toXML(reqListXML);
		}

		if (requestExtensions != null) {
			requestExtensions.toXML(thisXML);
		}
	}

}
