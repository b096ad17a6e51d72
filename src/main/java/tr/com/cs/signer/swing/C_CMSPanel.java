/*
 * Shows a CMS structure as a tree beside a detail view, with a split pane holding the C_Tree of
 * C_CmsNode on the left and a scrollable panel on the right. The root node gets this panel as its
 * parent. Selecting an enabled node replaces the right view with a property panel built from that
 * node, and setRightPane lets other code put any component there.
 */
package tr.com.cs.signer.swing;

import java.awt.BorderLayout;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultTreeModel;

import tr.com.cs.signer.swing.comps.C_Panel;
import tr.com.cs.signer.swing.comps.C_Tree;
import tr.com.cs.signer.swing.comps.C_TreePanel;
import tr.com.cs.signer.swing.tree.C_CmsNode;
import tr.com.cs.signer.swing.tree.C_Node;
import tr.com.cs.signer.util.C_Logger;
import tr.com.cs.signer.util.I_Properties;

public class C_CMSPanel extends C_TreePanel {

	private C_CmsNode cmsNode;
	private C_Tree cmsTree;

	private JScrollPane leftPane = new JScrollPane();

	private JScrollPane rightPane = new JScrollPane(new C_Panel());
	private JSplitPane splitPane = new JSplitPane();

	public C_CMSPanel() {
		
		super(new C_Tree(new C_CmsNode()));
		
		setLayout(new BorderLayout());
		cmsTree = getTree();

		// The root comes from the tree's model, so it is the same C_CmsNode instance created in
		// the super call.
		cmsNode = (C_CmsNode) cmsTree.getModel().getRoot();
		cmsNode.setParent(this);

		splitPane.setLeftComponent(leftPane);
		splitPane.setRightComponent(rightPane);

		add(splitPane, BorderLayout.CENTER);

		try {

			leftPane.setViewportView(cmsTree);
			// Gives the tree 40% of the width, once the split pane has its size.
			splitPane.addComponentListener(new ComponentAdapter() {
				public void componentResized(ComponentEvent e) {
					splitPane.setDividerLocation(.4);
					// Removing the listener after the first resize keeps later resizes from moving
					// the divider back to 40%.
					splitPane.removeComponentListener(this);
				}
			});

			cmsTree.addMouseListener(this);
			cmsTree.addTreeSelectionListener(new TreeSelectionListener() {

				public void valueChanged(TreeSelectionEvent e) {

					C_Node node = (C_Node) cmsTree
							.getLastSelectedPathComponent();

					JComponent comp = null;
					// A null selection or a disabled node leaves the right view as it was. An
					// enabled node that is not I_Properties clears the view, since comp stays
					// null.
					if (node != null && node.getEnabled()) {

						if (node instanceof I_Properties) {
							I_Properties iprop = (I_Properties) node;
							comp = new C_PnlProperties(iprop.toString(), iprop
									.getProperties());
						}
						// The new component is set before validate so the split pane lays out the
						// replaced view at once.
						rightPane.setViewportView(comp);
						splitPane.validate();
					}
				}
			});

		} catch (Exception e) {
			C_Logger.error(e);
		}

	}

	public C_CmsNode getCmsNode() {
		return cmsNode;
	}

	public C_Tree getCmsTree() {
		return cmsTree;
	}

	public DefaultTreeModel getModel() {
		return (DefaultTreeModel) cmsTree.getModel();
	}

	public void setRightPane(JComponent comp) {
		// The tree's UI is refreshed along with the right view, so node changes made by the caller
		// show up together with the new component.
		rightPane.setViewportView(comp);
		cmsTree.updateUI();
		splitPane.validate();
	}
}
