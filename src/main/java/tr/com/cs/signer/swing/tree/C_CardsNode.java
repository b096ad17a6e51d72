/*
 * Builds the "TANIMLI KARTLAR" node from C_KeyStore.getSmartCards, with one C_CardNode per
 * name-to-library entry. The single popup item runs addCard through process. remCard removes a
 * card both from this node and from the key store.
 */
package tr.com.cs.signer.swing.tree;

import java.awt.event.ActionListener;
import java.util.Map;

import javax.swing.JPopupMenu;

import tr.com.cs.signer.cert.C_CardDefine;
import tr.com.cs.signer.cert.C_KeyStore;
import tr.com.cs.signer.swing.comps.C_MenuItem;
import tr.com.cs.signer.util.C_Logger;
import tr.com.cs.signer.util.C_Pair;

public class C_CardsNode extends C_Node {
  /**
   * Kart Dugumleri
   */
  public C_CardsNode() throws Exception {
    super("TANIMLI KARTLAR");
    // Each entry maps a card name to its library name. A name that fails C_CardNode's checks
    // aborts the whole constructor.
    Map<String, String> smartCards = C_KeyStore.getSmartCards();
    for (Map.Entry<String, String> entry : smartCards.entrySet()) {
      add(new C_CardNode(entry.getKey(), entry.getValue()));
    }    
  }

  public boolean addCard() {
    // A null pair means the define dialog produced no card.
    C_Pair<String, String> definedCard = C_CardDefine.defineCard();
    if (definedCard != null) {
      try {
        // Validation errors from C_CardNode are logged and turned into a false result.
        add(new C_CardNode(definedCard.first, definedCard.second));
        return true;
      } catch (Exception e) {
        C_Logger.error(e);
        return false;
      }
    }
    else
      return false;
  }

  @Override
  public void addPopupItems(JPopupMenu popupMenu, ActionListener aListener) {
    popupMenu.add(new C_MenuItem("Kart Ekle", I_NodeNames.NODE.ADDCARD, aListener));
  }

  @Override
  public String process(String command) {
    if (command.equals(I_NodeNames.NODE.ADDCARD.toString())) {
      return addCard() ? "Kart Listeye Eklendi" : "Kart Listeye EkleneMEdi";
    }
    else {
      // An unknown command is echoed back between question marks as the status.
      return "?" + command + "?";
    }
  }

  public boolean remCard(C_CardNode cardNode) {
    try {
      // Removal from the tree happens before removeSmartCard, so an exception there leaves the
      // tree already updated.
      remove(cardNode);
      C_KeyStore.removeSmartCard(cardNode.getCardName());
      return true;
    } catch (Exception e) {
      C_Logger.error(e);
      return false;
    }
  }
}
