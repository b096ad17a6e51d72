/*
 * Holds the identifier of the responder as either a name or a key hash, read from and written to a
 * context-class DER element whose tag is 1 for the name and 2 for the key. The non-null field
 * decides the encoding, the text and the XML, and byName wins over byKey in each.
 */
package tr.com.cs.signer.ocsp;

import java.util.Iterator;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import tr.com.cs.signer.cms.C_Name;
import tr.com.cs.signer.der.C_DEREncodable;
import tr.com.cs.signer.der.C_DERObject;
import tr.com.cs.signer.der.C_DERUtil;
import tr.com.cs.signer.der.T_OCTETSTRING;
import tr.com.cs.signer.util.C_Logger;
import tr.com.cs.signer.util.C_Util;

/**
 * OCSP cevabını üreten yanıtlayıcının belirteci (isim ya da anahtar ile).
 */
public class C_ResponderID extends C_DEREncodable {

  /**
   * ResponderID.KeyHash = SHA-1 (SubjectPublicKeyInfo.BIT STRING)
   */
  T_OCTETSTRING byKey;
  C_Name byName;

  /**
   * Both arguments are stored as given, so at least one must be non-null; when byName is null,
   * every output method falls back to byKey.
   */
  public C_ResponderID(C_Name byName, T_OCTETSTRING byKey) throws Exception {
    this.byName = byName;
    this.byKey = byKey;
  }

  public C_ResponderID(C_DERObject responderIDDER) throws Exception {
    Iterator<C_DERObject> it = responderIDDER.getChildrenIt();

    C_Logger.doAssert(responderIDDER.getTClass() == CONTEXT);
    // Any tag other than 1 must be 2. For tag 1 the single child is parsed as a Name; for tag 2
    // the child's value is cast to the octet string holding the key hash.
    if (responderIDDER.getTagno() == 1) {
      byName = new C_Name(it.next());
    } else {
      C_Logger.doAssert(responderIDDER.getTagno() == 2);
      byKey = (T_OCTETSTRING) it.next().getValue();
    }
  }

  @Override
  public byte[] encodeDER() throws Exception {
    if (byName != null) {
      return C_DERUtil.encode(CONTEXT, CONSTRUCTED, 1,
        byName.encodeDER());
    } else {
      return C_DERUtil.encode(CONTEXT, CONSTRUCTED, 2,
        byKey.encodeDER());
    }
  }

  public T_OCTETSTRING getByKey() {
    return byKey;
  }

  public C_Name getByName() {
    return byName;
  }

  @Override
  public String toString() {
    if (byName != null) {
      return "İsim : " + byName.getFullName();
    } else {
      return "Key  : " + byKey.toString();
    }
  }

  @Override
  public void toXML(Node parentXML) {
    Element thisXML = createThisXML(parentXML);
    if (byName != null) {
      byName.toXML(thisXML);
    } else {
      C_Util.createChild(thisXML, "ByKey").setTextContent(byKey.toString());
    }
  }
}
