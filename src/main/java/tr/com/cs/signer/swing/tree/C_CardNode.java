/*
 * Represents one configured smart card, identified by a card name and a library name. Its popup
 * enables either login or logout according to loggedIn. process maps command strings to loginCard,
 * logoutCard or the parent's remCard and turns each boolean result into status text. Logging in
 * asks for a password, builds a KeyStore, and hangs a "Sertifikalar" child holding one node per
 * certificate. Logging out removes the children again. Neither name may contain a comma or be
 * blank, which keeps the comma-joined form used by compareTo and toPropString unambiguous.
 */
package tr.com.cs.signer.swing.tree;

import java.awt.event.ActionListener;
import java.security.AuthProvider;
import java.security.KeyStore;
import java.security.Provider;
import java.util.Map;

import javax.security.auth.login.LoginException;
import javax.swing.JPopupMenu;

import tr.com.cs.signer.cert.C_Certificate;
import tr.com.cs.signer.cert.C_KeyStore;
import tr.com.cs.signer.swing.C_CardPassword;
import tr.com.cs.signer.swing.comps.C_MenuItem;
import tr.com.cs.signer.util.C_Logger;
import tr.com.cs.signer.util.C_Util;

public class C_CardNode extends C_Node implements Comparable<C_CardNode> {
  private String  cardName;
  private String  libraryName;
  /**
   * Null until a successful login. logoutCard reads its type and provider.
   */
  private KeyStore keyStore = null;
  private boolean  loggedIn = false;
  
  public C_CardNode(String cardName, String libraryName) throws Exception {
    // Java requires the super call first, so the label "card - (library)" is built before the
    // names are validated.
    super(cardName + " - (" + libraryName + ")");
    if (cardName.indexOf(',') != -1)
        throw new Exception("Kart adinin icerisinde , karakteri kullanilamaz!.");
    // Trimming first rejects names made only of spaces.
    if (cardName.trim().equals(""))
        throw new Exception("Kart adi bos olamaz!.");
    if (libraryName.indexOf(',') != -1)
        throw new Exception("Kutuphane Dosyasi adinin icerisinde , karakteri kullanilamaz!.");
    if (libraryName.trim().equals(""))
        throw new Exception("Kutuphane Dosyasi adi bos olamaz!.");
    
    this.cardName = cardName;
    this.libraryName = libraryName;
  }

  @Override
  public void addPopupItems(JPopupMenu popupMenu, ActionListener aListener) {
    // Exactly one of login and logout is enabled, matching the current state.
    if (loggedIn) {
        // Kart Logonu
        C_MenuItem loginItem = new C_MenuItem("Giri\u015f", I_NodeNames.NODE.LOGINCARD, aListener);
        loginItem.setEnabled(false);
        popupMenu.add(loginItem);
        
        // Kart Cikisi
        popupMenu.add(new C_MenuItem("\u00c7\u0131k\u0131\u015f", I_NodeNames.NODE.LOGOUTCARD, aListener));
    } else {
        // Kart Logonu
        popupMenu.add(new C_MenuItem("Giri\u015f", I_NodeNames.NODE.LOGINCARD, aListener));
        
        // Kart Cikisi
        C_MenuItem logoutItem = new C_MenuItem("\u00c7\u0131k\u0131\u015f", I_NodeNames.NODE.LOGOUTCARD, aListener);
        logoutItem.setEnabled(false);
        popupMenu.add(logoutItem);
    }
    
    // Removal is offered in both states, below a separator.
    popupMenu.addSeparator();
    
    // Kart Silme
    popupMenu.add(new C_MenuItem("Sil", I_NodeNames.NODE.REMCARD, aListener));
  }

  /**
   * Identical name pairs give 0. Otherwise the joined strings are compared, so ("A","x") against
   * ("A","y") compares "A,x" with "A,y" and returns a negative value.
   */
  public int compareTo(C_CardNode o) {
    if (!cardName.equals(o.cardName) || !libraryName.equals(o.libraryName))
      return (cardName + "," + libraryName).compareTo(o.cardName + "," + o.libraryName);
    else
      return 0;
  }

  public String getCardName() {
    return cardName;
  }

  public String getLibraryName() {
    return libraryName;
  }

  public boolean isLoggedIn() {
    return loggedIn;
  }
  
  public void setLoggedIn(boolean logged) {
    loggedIn = logged;
  }

  private boolean loginCard() {
    try {
      C_CardPassword dlgLogin = new C_CardPassword(getCardName());
      C_Util.placeToCenter(dlgLogin);
      // The password is read right after this returns, so the dialog has to block until the user
      // answers.
      dlgLogin.setVisible(true);
      // A cancelled dialog leaves the node unchanged and reports failure.
      if (!dlgLogin.isBtnPasswordPressed())
        return false;
      char[] password = dlgLogin.getTxtPassword().getPassword();
      // Kart Sertifikalarini Oku
      keyStore = C_KeyStore.createKeyStore(C_KeyStore.getLibraryType (getLibraryName()),
                                           getCardName(),
                                           getLibraryName(),
                                           password);
      // Once the key store is built the card counts as logged in, and the certificate list is read
      // afterwards.
      setLoggedIn(true);
      Map<String, C_Certificate> certificates = C_KeyStore.getCerts(keyStore);
      // All of the card's certificates go under one container child, with one C_CertValueNode
      // each.
      C_Node certsNode = new C_Node("Sertifikalar");
      for (C_Certificate cert : certificates.values()) {
        certsNode.add(new C_CertValueNode(cert));
      }
      add(certsNode);
      return true;
    } catch (Exception e) {
      C_Logger.error(e);
      return false;
    }
  }

  private boolean logoutCard() {
    // Logging out a card that is not logged in does nothing and reports failure.
    if (isLoggedIn()) {
      // PKCS11 Logout
      if (keyStore.getType().equals("PKCS11")) {
        try {
          Provider provider = keyStore.getProvider();
          ((AuthProvider) provider).logout();
          // Children are cleared and the flag reset only after logout succeeds. On LoginException
          // the node keeps its state.
          this.removeAllChildren();
          setLoggedIn(false);
          return true;
        } catch (LoginException e) {
          C_Logger.error(e);
          return false;
        }
      } else {
    	// Other key store types have no session to close, so only the tree state is reset.
    	removeAllChildren();
        setLoggedIn(false);
        return true;
      }
    } else {
      return false;
    }
  }

  @Override
  public String process(String command) {
    // Commands are matched against the toString of the I_NodeNames.NODE constants that the menu
    // items were created with.
    if (command.equals(I_NodeNames.NODE.LOGINCARD.toString())) {
      return loginCard() ? "Karta Giris Yapildi" : "Karta Giris YapilAMAdi";
    } else if (command.equals(I_NodeNames.NODE.LOGOUTCARD.toString())) {
      return logoutCard() ? "Karttan Cikis Yapildi" : "Karttan Cikis YapilAMAdi";
    } else if (command.equals(I_NodeNames.NODE.REMCARD.toString())) {
      // Removal is delegated to the parent, which is expected to be a C_CardNodes.
      boolean remCard = ((C_CardNodes) getParent()).remCard(this);
      return remCard ? "Kart Listeden Cikarildi" : "Kart Listeden CikarilAMAdi";
    } else {
      return "?" + command + "?";
    }
  }
  
  /**
   * Gives the "card,library" form, for example "A,lib".
   */
  public String toPropString() {
    return cardName + "," + libraryName;
  }
}
