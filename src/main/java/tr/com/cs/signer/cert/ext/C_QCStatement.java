/*
 * Parses a qualified certificate statement: a SEQUENCE of a statement identifier and an optional
 * info element. The info type is picked by comparing the identifier string with constants in
 * T_Extension. Known identifiers get a dedicated parser (monetary limit, compliance, or
 * C_KamuNSI), while any other info is kept as the raw DER object. encodeDER writes both parts back
 * in order, and getAsString and toXML render them for display.
 */
package tr.com.cs.signer.cert.ext;

import java.io.ByteArrayOutputStream;
import java.util.Iterator;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import tr.com.cs.signer.der.C_DEREncodable;
import tr.com.cs.signer.der.C_DERObject;
import tr.com.cs.signer.der.T_OBJECTIDENTIFIER;
import tr.com.cs.signer.util.C_Logger;
import tr.com.cs.signer.util.C_Util;

public class C_QCStatement extends C_DEREncodable {
	T_OBJECTIDENTIFIER statementId;
	C_DEREncodable statementInfo;

	public C_QCStatement(C_DERObject derObject) throws Exception {
		C_Logger.doAssert(derObject.getTagno() == SEQUENCE);
		Iterator<C_DERObject> it = derObject.getChildrenIt();
		statementId = (T_OBJECTIDENTIFIER) it.next().getValue();
		C_Logger.debug("QC Statement ID :" + statementId.toString());
		if (it.hasNext()) {
			// there is a QCStatementInfo
			if (statementId.toString().equals(T_Extension.IDEtsiQcs_QcLimitValue)) {
				statementInfo = new C_MonetaryValue(it.next());
			} else if (statementId.toString().equals(T_Extension.IDEtsiQcs_QcCompliance)) {
				statementInfo = new C_QCCompliance(it.next());
			}
			else if (statementId.toString().equals(T_Extension.KAMUSM_NSI)) {
					statementInfo = new C_KamuNSI(it.next());
				} else {
				// An unrecognised statement keeps the raw C_DERObject, which still re-encodes
				// through the shared C_DEREncodable encodeDER.
				statementInfo = it.next();
			}
			C_Logger.debug("QC Statement Info: " + statementInfo.toString());
			C_Logger.doAssert(!it.hasNext());
		}
	}

	@Override
	public byte[] encodeDER() throws Exception {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		baos.write(statementId.encodeDER());
		if (statementInfo != null)
			baos.write(statementInfo.encodeDER());
		return TagWithSEQUENCE(baos.toByteArray());
	}

	public String getAsString() {
		String pstr = "";
		if (statementInfo != null) {
			pstr += statementInfo.toString();
		} else if (statementId.toString().equals(T_Extension.IDEtsiQcs_QcCompliance)) {
			pstr += "ETSI Uyumlu";

		}
		pstr += " - [" + T_Extension.namesGet(statementId.toString()) + "]";
		return pstr;
	}

	@Override
	public void toXML(Node parentXML) {
		Element thisXML = createThisXML(parentXML);
		C_Util.createChild(thisXML, "StatementId").setTextContent(
				statementId.toString());
		if (statementInfo != null)
			statementInfo.toXML(thisXML);
	}
}
