/*
 * A split view with the card tree on the left and a details area on the right. Selecting a node
 * that implements I_Properties shows a properties panel built from that node's name and
 * properties; selecting any other node shows the empty consPanel. Clearing the selection leaves
 * the view as it is.
 */
package tr.com.cs.signer.swing;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;

import tr.com.cs.signer.swing.comps.C_Panel;
import tr.com.cs.signer.swing.comps.C_Tree;
import tr.com.cs.signer.swing.comps.C_TreePanel;
import tr.com.cs.signer.swing.tree.C_CardNodes;
import tr.com.cs.signer.swing.tree.C_Node;
import tr.com.cs.signer.util.I_Properties;

public class C_TabCards extends C_TreePanel {
	
	/**
	 * Instance field initializers run after the super constructor call, so getTree returns the
	 * C_CardNodes tree passed to super, and the split pane below is built around it.
	 */
	C_Tree cardTree = getTree();
	private C_Panel consPanel = new C_Panel(new BorderLayout());
	private JScrollPane rightPane = new JScrollPane(consPanel);
	private JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, new JScrollPane(cardTree), rightPane);
	public C_TabCards() throws Exception {
		super(new C_Tree(new C_CardNodes()));
		splitPane.setDividerLocation(0.5);
		setLayout(new BorderLayout());
		add(splitPane, BorderLayout.CENTER);

		cardTree.addTreeSelectionListener(new TreeSelectionListener() {
			@Override
			public void valueChanged(TreeSelectionEvent e) {
				// The empty consPanel is the default, so nodes without properties reset the right
				// side instead of leaving the previous node's panel.
				JComponent comp = consPanel;
				C_Node node = (C_Node) cardTree
						.getLastSelectedPathComponent();
				if (node == null)
					return;
				if (node instanceof I_Properties) {
					comp = new C_PnlProperties(node.toString(), node
							.getProperties());
				}
				// Swapping the viewport view and validating the split pane lays out the newly
				// created panel right away.
				rightPane.setViewportView(comp);
				splitPane.validate();
			}

		});
	}

}
