/*
 * Lists either the signed or the unsigned attributes of one signer. The flag picks both the node
 * label and which attribute set getProperties asks C_SignerInfo for.
 */
package tr.com.cs.signer.swing.tree;

import java.util.Collection;

import tr.com.cs.signer.cms.C_SignerInfo;
import tr.com.cs.signer.util.C_Pair;

public class C_AttributesNode  extends C_Node  {
    
  boolean signed;
  C_SignerInfo signerInfo;
  
  /**
   * Nitelik dugumu
   * @param pSignerInfo Imzaci bilgisi
   * @param pIsSigned Imzali mi?
   */
  public C_AttributesNode (C_SignerInfo pSignerInfo, boolean pIsSigned) {
    super(pIsSigned ? "\u0130mzal\u0131 Nitelikler"  : "\u0130mzas\u0131z Nitelikler" );
    this.signerInfo = pSignerInfo;
    this.signed = pIsSigned;            
  }
  
  public Collection<C_Pair<String,String>> getProperties() {
    // The list is fetched from the signer info on each call, not cached.
    return signerInfo.getAttrsProperties( signed );        
  }
}
