/*
 * Holds the revocation details of a certificate status: the revocation time and an optional reason
 * found under context tag 0. The constructor reads them from the given element's children in that
 * order, and encodeDER writes them back in the same order.
 */
package tr.com.cs.signer.ocsp;

import java.io.ByteArrayOutputStream;
import java.util.Iterator;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import tr.com.cs.signer.cert.ext.T_CRLReason;
import tr.com.cs.signer.der.C_DEREncodable;
import tr.com.cs.signer.der.C_DERObject;
import tr.com.cs.signer.der.C_DERUtil;
import tr.com.cs.signer.der.T_GENERALIZED_TIME;
import tr.com.cs.signer.util.C_Logger;
import tr.com.cs.signer.util.C_Util;

public class C_RevokedInfo extends C_DEREncodable {

  T_CRLReason revocationReason;
  T_GENERALIZED_TIME revocationTime;

  public C_RevokedInfo(C_DERObject derObject) throws Exception {
    // The time must be present. A second child, if there is one, must be a context tag 0 wrapper
    // with exactly one child, from which the reason is built; any children after that are not
    // read.
    C_Logger.doAssert(derObject.getChildren().size() >= 1);
    Iterator<C_DERObject> it = derObject.getChildrenIt();
    revocationTime = (T_GENERALIZED_TIME) it.next().getValue();
    if (it.hasNext()) {
      C_DERObject nextObject = it.next();
      C_Logger.doAssert(nextObject.getTClass() == CONTEXT && nextObject.getTagno() == 0
        && nextObject.getChildren().size() == 1);
      revocationReason =
        new T_CRLReason(nextObject.getChildrenIt().next());
    }
  }

  @Override
  public byte[] encodeDER() throws Exception {
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    baos.write(revocationTime.encodeDER());
    if (revocationReason != null) {
      baos.write(C_DERUtil.encode(CONTEXT,
        CONSTRUCTED, 0, revocationReason.encodeDER()));
    }
    // No SEQUENCE or other tag is added around the contents here, so the result is just the time
    // followed by the optional tag-0 reason.
    return baos.toByteArray();
  }

  public T_GENERALIZED_TIME getRevocationTime() {
    return revocationTime;
  }

  @Override
  public String toString() {
    String text = "İptal Zamanı : " + revocationTime.toString();
    // İptal nedeni isteğe bağlıdır
    if (revocationReason != null) {
      text += "\nİptal Nedeni  : " + revocationReason.toString();
    }
    return text;
  }

  @Override
  public void toXML(Node parentXML) {
    Element thisXML = createThisXML(parentXML);
    C_Util.createChild(thisXML, "RevocationTime").setTextContent(revocationTime.toString());
    if (revocationReason != null) {
      revocationReason.toXML(thisXML);
    }
  }
}
