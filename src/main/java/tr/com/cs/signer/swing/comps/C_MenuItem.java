package tr.com.cs.signer.swing.comps;

import java.awt.event.ActionListener;

import javax.swing.JMenuItem;

import tr.com.cs.signer.swing.tree.I_NodeNames;

/**
 * Agac dugumu menu ogesi. The component name carries the command: C_TreePanel reads it with
 * getName() and passes it to the node's process.
 */
public class C_MenuItem extends JMenuItem {

  public C_MenuItem(String text, I_NodeNames.NODE node, ActionListener listener) {
    super(text);
    setName(node.toString());
    addActionListener(listener);
  }
}
