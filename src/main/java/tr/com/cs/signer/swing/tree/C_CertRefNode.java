/*
 * Shows a certificate reference held as a C_OtherCertID, labelled by its hash, and lists that
 * reference's properties on request.
 */
package tr.com.cs.signer.swing.tree;

import java.util.Collection;

import tr.com.cs.signer.cert.C_OtherCertID;
import tr.com.cs.signer.util.C_Pair;

/**
 * Sertifika referans dugumu
 */
public class C_CertRefNode extends C_Node {
  private C_OtherCertID otherCertID; 

  public C_CertRefNode(String name) {
     super(name) ;
  }

  public C_CertRefNode(C_OtherCertID otherCertID) {
     this( "Sertifika \u00d6zet De\u011feri " + otherCertID.getOtherCertHash().toString()  );
     this.otherCertID = otherCertID;
  }
  
  public Collection<C_Pair<String,String>> getProperties() {       
    return otherCertID.getProperties();
  }
  
  /**
   * The tree renders nodes with toString, so this shows only the hash text, not the prefixed label
   * passed to super.
   */
  public java.lang.String toString() {
    return otherCertID.getOtherCertHash().toString();
  }
}
