/*
 * Holds one C_SignerNode per given signer info under a single heading, and a null collection
 * leaves it empty. Signing is offered only when the parent is not a C_TSCmsNode, and a sign
 * command is handed to getParentCmsNode with false.
 */
package tr.com.cs.signer.swing.tree;

import java.awt.event.ActionListener;
import java.util.Collection;
import java.util.LinkedList;

import javax.swing.JPopupMenu;

import tr.com.cs.signer.cms.C_SignerInfo;
import tr.com.cs.signer.swing.comps.C_MenuItem;
import tr.com.cs.signer.util.C_Pair;

public class C_SignersNode extends C_Node {

   public C_SignersNode(Collection<C_SignerInfo> signerInfos, C_CmsNode cmsNode) {

      super("İmzalar");

      if (signerInfos != null) {
         for (C_SignerInfo signerInfo : signerInfos) {
            add(new C_SignerNode(signerInfo, cmsNode));

         }
      }

   }

   public void addPopupItems(JPopupMenu popupMenu, ActionListener listener) {

      if (getParent() instanceof C_TSCmsNode) {
         return;
      }
      popupMenu.add(new C_MenuItem("İmzala", I_NodeNames.NODE.SIGN, listener));

   }

   public Collection<C_Pair<String, String>> getProperties() {

      LinkedList<C_Pair<String, String>> properties = new LinkedList<C_Pair<String, String>>();

      for (int i = 0; i < getChildCount(); i++) {
         // The cast assumes only signer nodes were added as children; the property list has one
         // entry per child, in the same order.
         C_SignerNode node = (C_SignerNode) getChildAt(i);
         properties.add(new C_Pair<String, String>("İmzacı", node.toString()));
      }

      return properties;
   }

   public String process(String command) {
      if (command.equals(I_NodeNames.NODE.SIGN.toString())) {
         return getParentCmsNode().sign(false);
      }

      return "?" + command + "?";

   }

}
