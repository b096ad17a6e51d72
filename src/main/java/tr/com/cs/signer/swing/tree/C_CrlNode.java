/*
 * Tree node for one certificate revocation list, labelled with the issuer's common name and the
 * CRL number. It shows the list's own properties and offers one popup action that saves the list
 * to disk.
 */
package tr.com.cs.signer.swing.tree;

import java.awt.event.ActionListener;
import java.util.Collection;

import javax.swing.JPopupMenu;

import tr.com.cs.signer.cert.C_CertificateList;
import tr.com.cs.signer.swing.comps.C_MenuItem;
import tr.com.cs.signer.util.C_Logger;
import tr.com.cs.signer.util.C_Pair;

public class C_CrlNode extends C_Node {

  private C_CertificateList certList;

  public C_CrlNode(C_CertificateList certList) {

    // Label example: issuer CN "Test CA" and CRL number 12 give "Test CA 12". A null certList
    // throws here.
    super(certList.getIssuer().commonName() + " "
        + certList.getCRLNumber().getValue());

    setCertList(certList);
  }

  @Override
  public void addPopupItems(JPopupMenu popupMenu, ActionListener listener) {
    popupMenu.add(new C_MenuItem("SIL Diske Sakla", NODE.SAVECRL, listener));
  }

  /**
   * @return the certList
   */
  public C_CertificateList getCertList() {
    return certList;
  }

  /**
   * @param certList
   *            the certList to set
   */
  public void setCertList(C_CertificateList certList) {
    this.certList = certList;
  }

  @Override
  public Collection<C_Pair<String, String>> getProperties() {
    return getCertList().getProperties();
  }

  @Override
  public String process(String command) {
    try {
      // Only SAVECRL is handled, returning saveToFile's result. Other commands are echoed back as
      // ?command?, and exceptions are logged and turned into a message.
      if (command.equals(NODE.SAVECRL.toString())) {
        return getCertList().saveToFile();
      }
      return "?" + command + "?";
    } catch (Exception e) {
      C_Logger.error(e);
      return C_Logger.getMessage(e);
    }
  }

}
