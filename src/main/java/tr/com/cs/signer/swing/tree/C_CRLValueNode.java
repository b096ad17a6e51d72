/*
 * Wraps one C_CertificateList as a tree node. Its popup has one save item, and process turns that
 * command into a call to saveToFile. The result, or the error message on failure, becomes the
 * status text.
 */
package tr.com.cs.signer.swing.tree;

import java.awt.event.ActionListener;
import java.util.Collection;

import javax.swing.JPopupMenu;

import tr.com.cs.signer.cert.C_CertificateList;
import tr.com.cs.signer.swing.comps.C_MenuItem;
import tr.com.cs.signer.util.C_Logger;
import tr.com.cs.signer.util.C_Pair;

/**
 * CRL Dugumu
 */
public class C_CRLValueNode extends C_Node {

    private C_CertificateList certList;
    
    public C_CRLValueNode(C_CertificateList certList) {
        super("CRL Value");
        setCertList(certList);    
    }
    
    @Override
    public void addPopupItems(JPopupMenu popupMenu, ActionListener listener) {
        popupMenu.add(new C_MenuItem("SIL Diske Sakla", I_NodeNames.NODE.SAVECRL, listener));
    }

  public C_CertificateList getCertList() {
    return certList;
  }

  public void setCertList(C_CertificateList certList) {
    this.certList = certList;
  }
  
  public Collection<C_Pair<String, String>> getProperties() {
    // Delegates straight to the wrapped list, so setCertList changes what is shown.
    return getCertList().getProperties();
  }
  
  @Override
  public String process(String command) {
    try {
      if (command.equals(I_NodeNames.NODE.SAVECRL.toString())) {
        // The string returned by saveToFile becomes the status text.
        return getCertList().saveToFile();
      }
      else {
        // An unknown command comes back wrapped in question marks, so "X" gives "?X?".
        return "?" + command + "?";
      }
    } catch (Exception e) {
      // Errors are logged, and their message is returned as the status instead of being thrown.
      C_Logger.error(e);
      return C_Logger.getMessage(e);
    }    
  }
}
