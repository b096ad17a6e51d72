/*
 * Tree node for an already decoded basic OCSP response. It shows that response's properties and,
 * on SAVEOCSP, hands the store a full OCSP response built around it, which matches the type
 * C_OCSPNode saves.
 */
package tr.com.cs.signer.swing.tree;

import java.awt.event.ActionListener;
import java.io.ByteArrayOutputStream;
import java.util.Collection;

import javax.swing.JPopupMenu;

import tr.com.cs.signer.der.C_DERObject;
import tr.com.cs.signer.der.C_DERUtil;
import tr.com.cs.signer.der.I_DER_Tags;
import tr.com.cs.signer.der.T_ENUMERATED;
import tr.com.cs.signer.der.T_OBJECTIDENTIFIER;
import tr.com.cs.signer.der.T_OCTETSTRING;
import tr.com.cs.signer.ocsp.C_BasicOCSPResponse;
import tr.com.cs.signer.ocsp.C_OCSPResponse;
import tr.com.cs.signer.ocsp.C_OCSPStore;
import tr.com.cs.signer.ocsp.C_Ocsp;
import tr.com.cs.signer.swing.comps.C_MenuItem;
import tr.com.cs.signer.util.C_Logger;
import tr.com.cs.signer.util.C_Pair;

public class C_OCSPValueNode extends C_Node {
  /**
   * Only the basic response is kept, so saving has to rebuild the outer response bytes.
   */
  C_BasicOCSPResponse ocsp;

  public C_OCSPValueNode(C_BasicOCSPResponse pOcsp) {
    super("OCSP Value");
    ocsp = pOcsp;
  }

  @Override
  public void addPopupItems(JPopupMenu popupMenu, ActionListener listener) {
    popupMenu.add(new C_MenuItem("OCSP Sakla", NODE.SAVEOCSP, listener));
  }

  @Override
  public Collection<C_Pair<String, String>> getProperties() {
    return ocsp.getProperties();
  }

  @Override
  public String process(String command) {
    if (command.equals(NODE.SAVEOCSP.toString())) {
      try {
        // The store saves whole OCSP responses (as C_OCSPNode does), so the basic response is
        // wrapped: SEQUENCE { successful(0), [0] SEQUENCE { id-pkix-ocsp-basic, OCTET STRING } }.
        ByteArrayOutputStream responseBytes = new ByteArrayOutputStream();
        // responseBytes holds the contents of the inner SEQUENCE: the basic-response type OID
        // first, then the basic response's own DER wrapped in an OCTET STRING.
        responseBytes.write(new T_OBJECTIDENTIFIER(C_Ocsp.OCSPBasicResponse).encodeDER());
        responseBytes.write(new T_OCTETSTRING(ocsp.encodeDER()).encodeDER());
        ByteArrayOutputStream response = new ByteArrayOutputStream();
        // The status must come before the tagged responseBytes, because the outer SEQUENCE is read
        // field by field in that order.
        response.write(new T_ENUMERATED(0).encodeDER());
        response.write(C_DERUtil.encode(I_DER_Tags.CONTEXT, I_DER_Tags.CONSTRUCTED, 0,
            C_DERUtil.encode(I_DER_Tags.UNIVERSAL, I_DER_Tags.CONSTRUCTED, I_DER_Tags.SEQUENCE, responseBytes.toByteArray())));
        // The finished bytes are parsed into a C_DERObject and a C_OCSPResponse; any encoding or
        // store failure is logged and returned as the status message.
        return C_OCSPStore.getInstance().save(new C_OCSPResponse(new C_DERObject(
            C_DERUtil.encode(I_DER_Tags.UNIVERSAL, I_DER_Tags.CONSTRUCTED, I_DER_Tags.SEQUENCE, response.toByteArray()))));
      } catch (Exception e) {
        C_Logger.error(e);
        return C_Logger.getMessage(e);
      }
    }
    return "?" + command + "?";
  }
}
