/*
 * Shows the certificate store's trusted root certificates in a modal dialog, with a tree of
 * certificate nodes on the left and the selected node's properties on the right. The constructor
 * builds the layout, wires a reload button and a tree selection listener, and then calls
 * reloadTree. reloadTree clears the root, has C_CertStore reload its trusted roots, and passes
 * them to load. load sorts the certificates by common name before adding them, so the tree order
 * does not follow the store's map order. Because setModal(true) comes before setVisible(true), the
 * constructor blocks until the dialog is closed.
 */
package tr.com.cs.signer.swing;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.border.EtchedBorder;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;

import tr.com.cs.signer.cert.C_CertStore;
import tr.com.cs.signer.cert.C_Certificate;
import tr.com.cs.signer.cert.C_Properties;
import tr.com.cs.signer.swing.comps.C_Button;
import tr.com.cs.signer.swing.comps.C_Label;
import tr.com.cs.signer.swing.comps.C_Panel;
import tr.com.cs.signer.swing.comps.C_TextField;
import tr.com.cs.signer.swing.comps.C_Tree;
import tr.com.cs.signer.swing.tree.C_CertValueNode;
import tr.com.cs.signer.swing.tree.C_Node;
import tr.com.cs.signer.util.C_Logger;
import tr.com.cs.signer.util.C_Util;
import tr.com.cs.signer.util.I_Properties;

public class C_TrustedRoots extends JDialog  {
  
  /**
   * Root and listeners are created once in the constructor. reloadTree only swaps the root's
   * children, so the selection listener stays attached across reloads.
   */
  private C_Tree certTree;
  /**
   * Sertifika agacina yukleme yapar
   * @param certs Sertifikalar
   * @param certTree Sertifika agaci
   */
  public static void load(Collection<C_Certificate> certs, C_Tree certTree) {
    
    // Ortak ada (CN, 2.5.4.3) gore sirali
    Set<C_CertValueNode> certNodesBySubject = new TreeSet<C_CertValueNode>( new Comparator<C_CertValueNode>() {
      // Ties on common name fall back to the certificate's own compareTo, so two different roots
      // with the same name are both kept. The TreeSet drops only a node whose certificate compares
      // equal to one already present.
      public int compare(C_CertValueNode o1, C_CertValueNode o2) {
        int byName =
          o1.getCert().getSubject().get("2.5.4.3").compareTo(o2.getCert().getSubject().get("2.5.4.3"));
        return byName != 0 ? byName : o1.getCert().compareTo(o2.getCert());
      }      
    });
    
    // Adding a node that compares equal to one already in the set returns false and leaves the set
    // unchanged, so duplicates collapse to one entry.
    for ( C_Certificate cert : certs )  {
      C_CertValueNode entry = new C_CertValueNode(cert);
      certNodesBySubject.add(entry);
    }
    
    // The cast holds because the constructor always creates the root as a C_Node.
    C_Node certRoot = (C_Node) certTree.getModel().getRoot();
    Iterator<C_CertValueNode> iterator = certNodesBySubject.iterator();    
    // Children are appended in the set's sorted order. For example, certificates named "B" then
    // "A" end up as children A, B.
    while ( iterator.hasNext() ) {
      certRoot.add( iterator.next() );
    }
    
    // Row 0 is the root. Expanding it shows the new children, and selecting it fires the selection
    // listener whenever the selection changes, which fills the right pane.
    certTree.expandRow(0);
    certTree.setSelectionRow(0);
    // The nodes were added straight onto the root rather than through the model, so the tree is
    // redrawn explicitly.
    certTree.updateUI();
  }
  
  C_TextField certsFld = new C_TextField("");
  C_Button loadCertsBtn = new C_Button("Yeniden Y\u00fckle >>");
  /**
   * Starts with an empty panel. The selection listener replaces its viewport content on every
   * selection.
   */
  private JScrollPane rightPane = new JScrollPane(new C_Panel());
  private JSplitPane splitPane = new JSplitPane();
  
  /**
   * Ana Sertifika gosterici ekrani
   * @param owner parent
   * @param title baslik
   * @throws Exception hata
   */
 public C_TrustedRoots(Dialog owner, String title)  throws Exception {
    super(owner,title );
    setLayout( new BorderLayout() );
    // This root node is what load and reloadTree read back through getModel().getRoot().
    certTree = new C_Tree(new C_Node("K\u00d6K Sertifikalar") );
    
    certsFld.setEditable(false);
    C_Panel topPanel = new C_Panel(new FlowLayout() );
    // The directory comes from the certs.location property, with the user's home directory passed
    // as the default.
    C_Label certsLbl = new C_Label("G\u00fcvenilir K\u00d6K Sertifikalar Dizini : " + C_Properties.getProperty( "certs.location",  System.getProperty("user.home") ) );            
    topPanel.add( certsLbl );
    topPanel.add ( loadCertsBtn  );
    
        
    loadCertsBtn.addActionListener( new ActionListener() {     
      public void actionPerformed(ActionEvent e) {
        reloadTree();
      }
    });        
    
    add(topPanel, BorderLayout.SOUTH);
    
    splitPane.setLeftComponent( new JScrollPane(certTree) );
    splitPane.setRightComponent(  rightPane );
    
    add( splitPane, BorderLayout.CENTER);
    
    certTree.addTreeSelectionListener(new TreeSelectionListener() {    
      public void valueChanged(TreeSelectionEvent e) {
        // A null path component means nothing is selected, so the right pane keeps its last
        // content.
        DefaultMutableTreeNode node = (DefaultMutableTreeNode) certTree.getLastSelectedPathComponent();        
        if ( node == null )
          return;
        // Every node shown in this tree must implement I_Properties, or this cast throws.
        I_Properties iProp = (I_Properties) node;        
        // A new properties panel is built for each selection, titled with the node's toString.
        rightPane.setViewportView(  new C_PnlProperties(iProp.toString(), iProp.getProperties()) );
        // Lays the split pane out again after the right side's content has been replaced.
        splitPane.validate();
      }
    });
    
    certTree.setBorder( new EtchedBorder(EtchedBorder.LOWERED) );
        
    // The tree is filled before pack, so the packed size accounts for the loaded certificates.
    reloadTree();
    pack();
    C_Util.placeToCenter(this);
    setModal(true);
    setVisible(true);
  }
 
 
 /**
  * Called both from the constructor and from the reload button.
  */
 public void reloadTree(){
   
   // Any exception is only logged. Since the children are removed first, a failed load leaves the
   // tree empty or partly filled.
   try  {
     ( (DefaultMutableTreeNode) certTree.getModel().getRoot() )  .removeAllChildren();
     // Redraws right after clearing, so the removed children are not painted while the store
     // reloads.
     certTree.updateUI();
     // Refreshes the store singleton first, then reads its trusted root map, whose values are
     // passed to load.
     C_CertStore.getInstance().loadTrustedRoots();       
     load( C_CertStore.getInstance().getTrustedroots().values(), certTree );
   }catch( Exception e ) {
     C_Logger.error( e );
   }
 }
}
