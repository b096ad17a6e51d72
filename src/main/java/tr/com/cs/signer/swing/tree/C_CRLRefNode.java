/*
 * Tree node labelled as a CRL reference. Its property table lists each CRL identifier of the
 * wrapped C_CRLListID, followed by that list's XML form.
 */
package tr.com.cs.signer.swing.tree;

import java.util.Collection;

import tr.com.cs.signer.crl.C_CRLListID;
import tr.com.cs.signer.crl.C_CrlValidatedID;
import tr.com.cs.signer.util.C_Pair;

/**
 * SIL referans dugumu
 */
public class C_CRLRefNode extends C_Node {

  private C_CRLListID crlListID;

  public C_CRLRefNode(C_CRLListID crlListID) {
    super("S\u0130L Referans\u0131");
    this.crlListID = crlListID;
  }

  /**
   * One row per referenced CRL, then the XML form.
   */
  public Collection<C_Pair<String, String>> getProperties() {
    // Rows are appended to whatever the base node returns, so the base node's own rows come first.
    Collection<C_Pair<String, String>> properties = super.getProperties();
    for (C_CrlValidatedID crlValidatedID : crlListID.getCrlValidatedIDs()) {
      properties.add(new C_Pair<String, String>("S\u0130L", crlValidatedID.toString()));
    }
    properties.add(new C_Pair<String, String>("XML Gosterim", crlListID.xmlRep()));
    return properties;
  }
}
