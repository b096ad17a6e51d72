package tr.com.cs.signer.swing.tree;

import java.awt.event.ActionListener;
import java.util.Collection;

import javax.swing.JPopupMenu;

import tr.com.cs.signer.ocsp.C_BasicOCSPResponse;
import tr.com.cs.signer.swing.comps.C_MenuItem;
import tr.com.cs.signer.util.C_Pair;

/**
 * Wraps an already parsed basic response and adds no children.
 */
public class C_OCSPValueNode extends C_Node {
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
    // ocsp must be non-null when properties are requested.
    return ocsp.getProperties();
  }

  @Override
  public String process(String command) {
    if (command.equals(NODE.SAVEOCSP.toString())) {

    }
    return "?" + command + "?";
  }
}
