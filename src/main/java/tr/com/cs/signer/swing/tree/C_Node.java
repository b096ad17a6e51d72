/*
 * Base tree node for the signer GUI: a DefaultMutableTreeNode with a display name and an enabled
 * flag. Subclasses override addPopupItems, getProperties and process to supply menu items,
 * property rows and command handling. These defaults add nothing, return an empty list and answer
 * "No Command".
 */
package tr.com.cs.signer.swing.tree;

import java.awt.event.ActionListener;
import java.util.Collection;
import java.util.LinkedList;

import javax.swing.JPopupMenu;
import javax.swing.tree.DefaultMutableTreeNode;

import tr.com.cs.signer.swing.I_Screen;
import tr.com.cs.signer.util.C_Pair;
import tr.com.cs.signer.util.I_Properties;

public class C_Node extends DefaultMutableTreeNode implements I_NodeNames,
		I_Properties, I_Screen {

	/**
	 * Only a flag that callers read; it does not change any DefaultMutableTreeNode behaviour.
	 */
	private boolean enabled = true;

	private String name = "?";

	public C_Node(String pName) {
		name = pName;
	}

	public void addPopupItems(JPopupMenu popupMenu, ActionListener aListener) {
		return;
	}

	public boolean getEnabled() {
		return enabled;
	}

	public void setEnabled(boolean status) {
		enabled = status;
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @param name
	 *            the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * basa giden dogru cmsi dondurur
	 * 
	 * @return ..
	 */
	public C_CmsNode getParentCmsNode() {
		// The cast assumes every ancestor is a C_Node; any other parent type throws
		// ClassCastException.
		C_Node parent = (C_Node) getParent();
		if (parent == null) {
			return null;
		}
		// Walks upward recursively and returns the nearest C_CmsNode ancestor, or null at the
		// root; the node itself is never checked.
		if (parent instanceof C_CmsNode) {
			return (C_CmsNode) parent;
		}
		return parent.getParentCmsNode();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see tr.com.cs.signer.util.I_Properties#getProperties()
	 */
	@Override
	public Collection<C_Pair<String, String>> getProperties() {

		return new LinkedList<C_Pair<String, String>>();

	}

	public String process(String command) {
		return "No Command";
	}

	@Override
	public String toString() {
		// A default JTree renderer shows toString, so the name is the node's visible label.
		return name;
	}

}
