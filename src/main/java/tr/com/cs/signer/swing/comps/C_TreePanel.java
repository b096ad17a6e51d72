/*
 * Provides an abstract panel base that ties a C_Tree to right-click menus and menu commands. On a
 * popup-trigger mouse event, the selected node adds its own menu items with this panel as their
 * listener. When an item fires, actionPerformed sends the item's name to that node's process
 * method, shows the returned status text in the status bar and the log, and redraws the tree.
 * Subclasses supply the I_Screen and I_NodeNames parts.
 */
package tr.com.cs.signer.swing.comps;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JPopupMenu;

import tr.com.cs.signer.swing.C_StatusBar;
import tr.com.cs.signer.swing.I_Screen;
import tr.com.cs.signer.swing.tree.C_Node;
import tr.com.cs.signer.swing.tree.I_NodeNames;
import tr.com.cs.signer.util.C_Logger;

/**
 * Tekbir araclarin kullandigi genel paneldir
 */
public abstract class C_TreePanel extends C_Panel implements 
  MouseListener, ActionListener, I_Screen, I_NodeNames {
  
  private C_Tree tree;
  
  /**
   * Tree panelini kurar
   * @param tree Agac
   */
  public C_TreePanel(C_Tree tree )  {        
    this.tree = tree; 
    
    tree.expandRow(0);
    tree.repaint();    
    // The panel listens to the tree itself, so popups appear only for clicks on the tree.
    tree.addMouseListener( this );
  }
 
  /**
   * Secilen menu ogesine gore veri tasiyicisi uzerinde SWING
   * tabanli dialoglar acarak ekleme, silme ve duzenleme  
   * vs. gibi servislerde bulunur.
   * @param event Olay
   */
  public void actionPerformed(ActionEvent event) {    
    // With no selection there is no node to receive the command.
    if ( tree.getSelectionPath() == null )
      return;
    C_Node myNode = (C_Node) tree.getSelectionPath().getLastPathComponent();    
    // The command is the menu item's name, so every source reaching here must be a C_MenuItem.
    String command = ((C_MenuItem)event.getSource()).getName();
    // The node carries out the command and returns a status string, which is shown in both places
    // below.
    String status = myNode.process( command );
    C_StatusBar.getInstance().setInfo( status );
    C_Logger.showInfo( status );
    // process may add or remove child nodes directly, so the whole tree is redrawn.
    tree.updateUI();
  }
 
  
    
  /**
   * Gerekli menuyu olusturup gosterir.
   * @param event Olay
   */
  public void createShowPopup(MouseEvent event) {
    JPopupMenu popupMenu = new JPopupMenu();
    // A heavyweight popup can be painted above heavyweight components, which a lightweight one
    // cannot.
    popupMenu.setLightWeightPopupEnabled(false);
    // Uses the current selection rather than the node under the cursor. Disabled nodes get no menu
    // at all.
    C_Node node = (C_Node) tree.getLastSelectedPathComponent();    
    if ( node == null || ( ! node.getEnabled() ) )
      return;
    node.addPopupItems( popupMenu, this  );
    popupMenu.show( event.getComponent(), event.getX(), event.getY() );
  }  

  public C_Tree getTree() {
    return tree;
  }

  public void mouseClicked(MouseEvent event) { }
  
  public void mouseEntered(MouseEvent event) { }
  
  public void mouseExited(MouseEvent event) {  }
  
  /**
   * Both press and release are checked because platforms differ on which of the two reports the
   * popup trigger.
   */
  public void mousePressed(MouseEvent event) {
    if (event.isPopupTrigger())
      createShowPopup(event);
  }
  
  public void mouseReleased(MouseEvent event) {
    if (event.isPopupTrigger())
      createShowPopup(event);
  }
 
  public void refresh() {
    tree.updateUI();
  }  
}
