package tr.com.cs.signer.swing.tree;

import javax.swing.tree.TreeNode;

import tr.com.cs.signer.attr.value.C_CounterSignature;
import tr.com.cs.signer.der.C_DEREncodable;
import tr.com.cs.signer.der.I_DER_Tags;
import tr.com.cs.signer.util.C_Logger;

/**
 * Seri imza dugumu. It is a signer node, except that it is verified against the signature value of
 * the signer above it instead of the content.
 */
public class C_CounterSignerNode extends C_SignerNode {

   private C_CounterSignature counterSignature;

   public C_CounterSignerNode(C_CounterSignature counterSignature, C_CmsNode cmsNode) {
      super(counterSignature, cmsNode);
      this.counterSignature = counterSignature;
   }

   /**
    * The counter signed signer: the nearest C_SignerNode above. The node sits under the parent's
    * unsigned attributes node.
    */
   public C_SignerNode getParentSignerNode() {
      TreeNode parent = getParent();
      while (!(parent instanceof C_SignerNode)) {
         parent = parent.getParent();
      }
      return (C_SignerNode) parent;
   }

   /**
    * VERIFY checks the counter signature over the parent's signature value. Other commands are
    * handled as for any signer.
    */
   public String process(String command) {
      if (!command.equals(I_NodeNames.NODE.VERIFY.toString())) {
         return super.process(command);
      }
      try {
         I_DER_Tags.VALIDITY verify = counterSignature.verify(getParentSignerNode().getSignerInfo().getSignature());
         return "Seri \u0130mza Durumu : " + C_DEREncodable.toStr(verify);
      } catch (Exception e) {
         C_Logger.error(e);

         return C_Logger.getMessage(e);
      }
   }
}
