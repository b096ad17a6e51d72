/*
 * Decodes a signature policy identifier into one of two forms, an implied policy or an explicit
 * policy id, and then encodes, prints or writes to XML whichever form the constructor filled. Each
 * instance sets exactly one of the two fields, and every method branches on whether the implied
 * field is non-null.
 */
package tr.com.cs.signer.attr.value;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import tr.com.cs.signer.der.C_DEREncodable;
import tr.com.cs.signer.der.C_DERObject;
import tr.com.cs.signer.der.T_NULL;

public class C_SignaturePolicyIdentifier extends C_DEREncodable {
   C_SignaturePolicyId signaturePolicyId;
   T_NULL signaturePolicyImplied;
   
   /**
    * Any tag other than NULL is passed whole to C_SignaturePolicyId, which may throw on malformed
    * input.
    */
   public C_SignaturePolicyIdentifier(C_DERObject derObject) throws Exception{
      // tag 5 = ASN.1 NULL, implied policy
      if (derObject.getTagno() == NULL){
         signaturePolicyImplied = (T_NULL) derObject.getValue();
      }
      else {
         signaturePolicyId = new C_SignaturePolicyId(derObject);
      }
   }
   
   @Override
   public byte[] encodeDER() throws Exception {
      if (signaturePolicyImplied != null){
         return signaturePolicyImplied.encodeDER();
      }
      else {
         return  signaturePolicyId.encodeDER();
      }
   }   
   
   public String toString(){
      if (signaturePolicyImplied != null){
         return "Implied[Not Defined]";     
      }
      else {
         return super.toString();
      }     
   }  
   
   public void toXML(Node parentXML){
      // The implied form writes fixed text into the parent itself, while the explicit form adds a
      // child element for the policy id.
      if (signaturePolicyImplied != null){
         parentXML.setTextContent("Implied[Not Defined]");
      }
      else {
         Element thisXML = createThisXML(parentXML);
         signaturePolicyId.toXML(thisXML);
      }
   }   
}
