package tr.com.cs.signer.swing.comps;

import javax.swing.JTree;
import javax.swing.tree.TreeNode;

/**
 * Genel agac. JTree(TreeNode) builds a DefaultTreeModel, which C_CMSPanel casts getModel() to.
 */
public class C_Tree extends JTree {

  public C_Tree(TreeNode root) {
    super(root);
  }
}
