/*
 * Tree node for an OCSP reference list. Its property rows show each referenced response's
 * production time, its hash when present, and finally the whole list as XML.
 */
package tr.com.cs.signer.swing.tree;

import java.util.Collection;

import tr.com.cs.signer.ocsp.C_OcspListID;
import tr.com.cs.signer.ocsp.C_OcspResponsesID;
import tr.com.cs.signer.util.C_Pair;

/**
 * OCSP referans dugumu
 */
public class C_OCSPRefNode extends C_Node {

  private C_OcspListID ocspListID;

  public C_OCSPRefNode(C_OcspListID ocspListID) {
    super("OCSP Referans\u0131");
    this.ocspListID = ocspListID;
  }

  /**
   * One row per referenced response (its production time and hash, if any), then the XML form.
   */
  public Collection<C_Pair<String, String>> getProperties() {
    Collection<C_Pair<String, String>> properties = super.getProperties();
    // Every response adds a time row, but the hash row is skipped when getOcspRepHash is null, so
    // each response yields one or two rows.
    for (C_OcspResponsesID ocspResponsesID : ocspListID.getOcspResponses()) {
      properties.add(new C_Pair<String, String>("OCSP Yay\u0131n Zaman\u0131",
          ocspResponsesID.getOcspIdentifier().getProducedAt().toString()));
      if (ocspResponsesID.getOcspRepHash() != null)
        properties.add(new C_Pair<String, String>("OCSP \u00d6zet De\u011feri", ocspResponsesID.getOcspRepHash().toString()));
    }
    properties.add(new C_Pair<String, String>("XML Gosterim", ocspListID.xmlRep()));
    return properties;
  }
}
