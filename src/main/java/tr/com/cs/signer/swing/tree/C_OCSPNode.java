/*
 * Tree node for a full OCSP response. On construction it decodes the basic response and adds a
 * C_CertNode child for each certificate it carries. It shows the basic response's properties and,
 * on the SAVEOCSP command, saves the whole response to the shared OCSP store.
 */
package tr.com.cs.signer.swing.tree;

import java.awt.event.ActionListener;
import java.util.Collection;

import javax.swing.JPopupMenu;

import tr.com.cs.signer.cert.C_Certificate;
import tr.com.cs.signer.ocsp.C_BasicOCSPResponse;
import tr.com.cs.signer.ocsp.C_OCSPResponse;
import tr.com.cs.signer.ocsp.C_OCSPStore;
import tr.com.cs.signer.ocsp.C_Ocsp;
import tr.com.cs.signer.swing.comps.C_MenuItem;
import tr.com.cs.signer.util.C_Pair;

public class C_OCSPNode extends C_Node {

  C_OCSPResponse ocsp;

  public C_OCSPNode(C_OCSPResponse pOcsp) {
    super("OCSP");
    ocsp = pOcsp;

    // Decoding failures only print a stack trace, leaving the node without children.
    try {
      C_BasicOCSPResponse bocsp = C_Ocsp.getBasicOCSPResponse(ocsp);
      for (C_Certificate cert : bocsp.getCerts()) {
        add(new C_CertNode(cert));
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override
  public void addPopupItems(JPopupMenu popupMenu, ActionListener listener) {
    popupMenu.add(new C_MenuItem("OCSP Sakla", NODE.SAVEOCSP, listener));
  }

  @Override
  public Collection<C_Pair<String, String>> getProperties() {
    // The response is decoded again on every call, and a failure returns null rather than an empty
    // list.
    try {
      C_BasicOCSPResponse bocsp = C_Ocsp.getBasicOCSPResponse(ocsp);
      return bocsp.getProperties();
    } catch (Exception e) {
      return null;
    }
  }

  @Override
  public String process(String command) {
    if (command.equals(NODE.SAVEOCSP.toString())) {
      // The store's return string becomes the status text; unknown commands are echoed back as
      // ?command?.
      return C_OCSPStore.getInstance().save(ocsp);
    }
    return "?" + command + "?";
  }
}
