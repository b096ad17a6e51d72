/*
 * A Swing panel for choosing a signing key on a smart card. The user picks a defined card and
 * enters its password; the panel then opens a key store, lists its certificates in a second combo
 * box and shows the chosen certificate's properties. The login button's label doubles as the
 * panel's mode: Giriş opens the store with the typed password, Sertifikalar opens it with a null
 * password, and Çıkış closes it and clears the selection. The listeners share the key store,
 * password, alias map and selected certificate and key, and getSelectedCertAndKey hands the last
 * two to callers.
 */
package tr.com.cs.signer.cert;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.util.Map;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.border.EtchedBorder;

import tr.com.cs.signer.swing.C_CardPassword;
import tr.com.cs.signer.swing.C_PnlProperties;
import tr.com.cs.signer.swing.I_Screen;
import tr.com.cs.signer.swing.comps.C_Button;
import tr.com.cs.signer.swing.comps.C_ComboBox;
import tr.com.cs.signer.swing.comps.C_Label;
import tr.com.cs.signer.swing.comps.C_Panel;
import tr.com.cs.signer.swing.comps.C_TitledBorder;
import tr.com.cs.signer.swing.tree.C_CardNode;
import tr.com.cs.signer.util.C_Logger;
import tr.com.cs.signer.util.C_Pair;
import tr.com.cs.signer.util.C_Util;

public class C_CardLogin extends C_Panel implements I_Screen {
   static final String CIKIS = "Çıkış";
   static final String GIRIS = "Giriş";
   static final String SERTIFIKALAR = "Sertifikalar";
   private static final long serialVersionUID = 8949619437542434185L;

   /**
    * Maps each key store alias to its certificate. It is filled at login and used to resolve the
    * alias chosen in cmbCerts.
    */
   Map<String, C_Certificate> aliasAndCertificates;
   C_Button btnCreate = new C_Button("Tanimla");

   C_Button btnLogInOut = new C_Button(GIRIS);
   C_Button btnRefresh = new C_Button("Yenile");
   C_Panel certsPanel = new C_Panel(new BorderLayout());
   C_ComboBox cmbCards = new C_ComboBox();
   C_ComboBox cmbCerts = new C_ComboBox();

   /**
    * Raised around programmatic clearing of the combo boxes so the item listeners ignore the
    * events those removals fire.
    */
   boolean inClearState = false;
   KeyStore keyStore;
   /**
    * The password used to open the current key store, reused to read the private key; it is null
    * when the store was opened in Sertifikalar mode.
    */
   char[] password;
   JPasswordField passwordField = new JPasswordField();

   private C_Certificate selectedCert;

   private PrivateKey selectedKey;
   /**
    * Card names mapped to the value C_CardNode is built from; refilled by loadCards.
    */
   Map<String, String> smartCards;

   public C_CardLogin() throws Exception {
      super(new BorderLayout());
      setBackground(backGround2);
      
      C_TitledBorder signTitle = new C_TitledBorder(C_KeyStore.titleForLibrary);
      signTitle.setTitleFont(bigFont);
      signTitle.setTitleColor(Color.WHITE);
      setBorder(signTitle);
      // The login panel is built before loadCards fills cmbCards, and listeners are added last, so
      // the item events fired while the cards first load reach no listener.
      add(createLoginPanel(), BorderLayout.NORTH);

      loadCards();
      add(certsPanel, BorderLayout.CENTER);
      cmbCerts.setEnabled(false);

      addListeners();
   }

   private void addListeners() {
      btnLogInOut.addActionListener(new ActionListener() {

         public void actionPerformed(final ActionEvent e) {
            // Both login modes share this branch, but only Giriş reads the password field; a blank
            // or whitespace-only password returns without opening anything.
            if (btnLogInOut.getText().equals(GIRIS) || btnLogInOut.getText().equals(SERTIFIKALAR)) {
               try {
                  if (btnLogInOut.getText().equals(GIRIS)) {
                     password = passwordField.getPassword();
                     if (String.valueOf(password).trim().equals("")) {
                        return;
                     }
                  }
                  else {
                     password = null;
                  }

                  String selectedCardName = (String) cmbCards.getSelectedItem();
                  C_CardNode selectedCard = new C_CardNode(selectedCardName, smartCards.get(selectedCardName));
                  String libraryName = selectedCard.getLibraryName();
                  // The library type is derived from the library name, and the card is opened with
                  // the current password, which may be null.
                  keyStore = C_KeyStore.createKeyStore(C_KeyStore.getLibraryType(libraryName), selectedCard.getCardName(), libraryName, password);
                  aliasAndCertificates = C_KeyStore.getCerts(keyStore);
                  DefaultComboBoxModel comboBoxModel = ((DefaultComboBoxModel) cmbCerts.getModel());
                  // Removing all elements fires item events, and the flag keeps the cmbCerts
                  // listener from resolving a selection during the clear.
                  inClearState = true;
                  comboBoxModel.removeAllElements();
                  inClearState = false;
                  // With the system property HSM_IMZA_TEST equal to true every alias is listed;
                  // otherwise only certificates whose hasSignExtensionInfo is true are offered.
                  // Adding the first alias to the emptied model selects it, which runs the
                  // cmbCerts listener, so the first listed certificate and its key are loaded at
                  // once.
                  for (Map.Entry<String, C_Certificate> entry : aliasAndCertificates.entrySet()) {
                     if (System.getProperty("HSM_IMZA_TEST", "false").equals("true")){
                        System.err.println("env variable HSM_IMZA_TEST = true, TEST ortami.");
                        comboBoxModel.addElement(entry.getKey());
                     }
                     else if (entry.getValue().hasSignExtensionInfo()) {
                        comboBoxModel.addElement(entry.getKey());
                     }
                  }
                  if (cmbCerts.getModel().getSize() > 0) {
                     cmbCerts.setEnabled(true);
                     cmbCerts.setFocusable(true);
                     cmbCerts.requestFocus();
                  }
                  else {
                     C_Logger.debug("Kartta HICBIR Sertifika Bulunamadi");
                  }
                  // While logged in, the password field, refresh button and card list stay
                  // disabled until Çıkış enables them again.
                  passwordField.setEnabled(false);
                  btnRefresh.setEnabled(false);
                  cmbCards.setEnabled(false);
                  btnLogInOut.setText(CIKIS);
               }
               catch (final Exception ex) {
                  // A failure while opening the store or reading certificates is only logged, and
                  // the button keeps its label, so the panel stays in its current mode.
                  C_Logger.error(ex);
               }
            }
            else if (btnLogInOut.getText().equals(CIKIS)) {
               // The next mode is Giriş when a key store was open and Sertifikalar otherwise; the
               // store, certificate and key are then dropped and the card controls enabled again.
               if (keyStore != null) {
                  btnLogInOut.setText(GIRIS);
               }
               else {
                  btnLogInOut.setText(SERTIFIKALAR);
               }
               keyStore = null;
               selectedCert = null;
               selectedKey = null;
               passwordField.setText("");
               btnRefresh.setEnabled(true);
               cmbCards.setEnabled(true);
               inClearState = true;
               // removeAllItems fires item events, so the flag stops the cmbCerts listener from
               // looking up a cleared selection.
               cmbCerts.removeAllItems();
               inClearState = false;
               certsPanel.removeAll();
               passwordField.setEnabled(true);
               certsPanel.repaint();
            }
         }
      });

      cmbCards.addItemListener(new ItemListener() {
         public void itemStateChanged(ItemEvent e) {
            // Any new card selection resets the panel to Giriş mode, including the one made when
            // loadCards adds the first card after listeners are registered.
            if (inClearState)
               return;
            try {
               passwordField.setVisible(true);
               btnLogInOut.setText(GIRIS);
            }
            catch (Exception ex) {
               C_Logger.error(ex);
            }
         }
      });

      cmbCerts.addItemListener(new ItemListener() {

         public void itemStateChanged(ItemEvent e) {
            if (inClearState)
               return;
            try {
               String fullName = (String) cmbCerts.getSelectedItem();
               // The entry whose alias matches the selection becomes selectedCert, and when a
               // store is open its private key is read with the same password used to open the
               // store.
               for (final Map.Entry<String, C_Certificate> entry : aliasAndCertificates.entrySet()) {
                  C_Certificate certificate = entry.getValue();
                  if (entry.getKey().equals(fullName)) {
                     selectedCert = certificate;
                     if (keyStore != null) {
                        selectedKey = (PrivateKey) keyStore.getKey(entry.getKey(), password);
                     }
                  }
               }
               // The new properties panel replaces whatever was shown before and is scrolled to
               // its top-left corner, and validate() lays the panel out again so it appears.
               C_PnlProperties certProperties = new C_PnlProperties("Sertifika Sahibi : " + selectedCert.getSubjectName(), selectedCert.getProperties());
               certsPanel.removeAll();
               JScrollPane propScrollPane = new JScrollPane(certProperties);
               certsPanel.add(propScrollPane);
               propScrollPane.getViewport().setViewPosition(new Point(0, 0));
               C_CardLogin.this.validate();
            }
            catch (final Exception ex) {
               C_Logger.error(ex);
            }
         }
      });

      btnRefresh.addActionListener(new ActionListener() {

         public void actionPerformed(ActionEvent e) {
            try {
               // When at least one card is defined, reloading selects the first card, which also
               // resets the panel to Giriş mode through the cmbCards listener.
               loadCards();
            }
            catch (Exception ex) {
               C_Logger.error(ex);
            }
         }
      });

      btnCreate.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            try {
               C_Pair<String,String> defineCard = C_CardDefine.defineCard();
               // The card list is reloaded only when the dialog actually registered a new card.
               if (defineCard != null){
                  loadCards();
               }
            }
            catch (Exception ex) {
               C_Logger.error(ex);
            }            
         }
      });

   }

   public C_Panel createLoginPanel() {
      C_Label lblCards = new C_Label("Tanimli Kartlar");
      C_Label lblPassword = new C_Label("Kart Şifresi");
      C_Label lblCerts = new C_Label("Sertifika Seçiniz ");
      
      cmbCards.setFont(treeFont);
      cmbCerts.setFont(treeFont);
      C_Panel leftTopPanel = new C_Panel(new GridBagLayout());
      leftTopPanel.setBorder(new EtchedBorder(EtchedBorder.RAISED));
      GridBagConstraints gbc = new GridBagConstraints();

      //lblCards
      gbc.fill = GridBagConstraints.BOTH;
      gbc.insets = new Insets(10, 5, 0, 5);
      gbc.gridx = 0;
      gbc.gridy = 0;
      gbc.gridwidth = 1;
      leftTopPanel.add(lblCards, gbc);
      gbc.gridwidth = 3;
      gbc.gridx = GridBagConstraints.RELATIVE;
      gbc.weightx = 1;
      leftTopPanel.add(cmbCards, gbc);
      gbc.weightx = 0;
      gbc.gridx = GridBagConstraints.RELATIVE;
      gbc.gridwidth = 1;
      leftTopPanel.add(btnRefresh, gbc);
      gbc.gridwidth = GridBagConstraints.REMAINDER;
      leftTopPanel.add(btnCreate, gbc);
      
      //lblPass
      gbc.insets = new Insets(2, 5, 0, 5);
      gbc.gridx = 0;
      gbc.gridy++;
      gbc.gridwidth = 1;
      leftTopPanel.add(lblPassword, gbc);
      gbc.gridx = GridBagConstraints.RELATIVE;
      gbc.gridwidth = 3;
      gbc.weightx = 1;
      passwordField.setMinimumSize(new Dimension(100, 18));
      leftTopPanel.add(passwordField, gbc);
      gbc.weightx = 0;
      gbc.gridwidth = 1;
      leftTopPanel.add(btnLogInOut, gbc);
      
      //lblCerts
      gbc.gridx = 0;
      gbc.gridy++;
      gbc.gridwidth = 1;
      leftTopPanel.add(lblCerts, gbc);
      gbc.weightx = 1;
      gbc.gridx = GridBagConstraints.RELATIVE;
      gbc.gridwidth = GridBagConstraints.REMAINDER;      
      leftTopPanel.add(cmbCerts, gbc);
      // Placeholder shown before login; the login step removes it when it fills the list with
      // aliases.
      cmbCerts.addItem("Kartta Bulunan Sertifikalar Bu ComboBox ta Gosterilecektir.");
      return leftTopPanel;
   }

   public KeyStore getActiveKeyStore() {
      return keyStore;
   }

   public void setPassword(String passwd) {
      passwordField.setText(passwd);
   }

   public C_Pair<C_Certificate, PrivateKey> getSelectedCertAndKey() {
      // When a certificate is selected but no key has been loaded, the user is asked for the card
      // password, the key store is reopened with it, and the key is read again for the alias still
      // selected in cmbCerts.
      if (selectedCert != null && selectedKey == null) {
         try {
            String selectedCardName = (String) cmbCards.getSelectedItem();
            C_CardPassword dlgLogin = new C_CardPassword(selectedCardName);
            C_Util.placeToCenter(dlgLogin);
            dlgLogin.setVisible(true);

            // This local password shadows the field, so the password kept for later key lookups in
            // the cmbCerts listener is not changed.
            char[] password = dlgLogin.getTxtPassword().getPassword();
            C_CardNode selectedCard = new C_CardNode(selectedCardName, smartCards.get(selectedCardName));
            String libraryName = selectedCard.getLibraryName();
            keyStore = C_KeyStore.createKeyStore(C_KeyStore.getLibraryType(libraryName), selectedCard.getCardName(), libraryName, password);
            String fullName = (String) cmbCerts.getSelectedItem();
            for (final Map.Entry<String, C_Certificate> entry : aliasAndCertificates.entrySet()) {
               C_Certificate certificate = entry.getValue();
               if (entry.getKey().equals(fullName)) {
                  selectedCert = certificate;
                  if (keyStore != null) {
                     selectedKey = (PrivateKey) keyStore.getKey(entry.getKey(), password);
                  }
               }
            }
         }
         catch (Exception e) {
            C_Logger.error(e);
         }
      }
      // Either element may be null, for example when no certificate is selected or the reload
      // fails; errors are logged rather than thrown.
      return new C_Pair<C_Certificate, PrivateKey>(selectedCert, selectedKey);
   }

   public void loadCards() throws Exception {
      smartCards = C_KeyStore.getSmartCards();
      inClearState = true;
      // The flag suppresses the events fired by removing items. Adding the first card afterwards
      // selects it, and that event does reach the cmbCards listener once listeners are registered.
      cmbCards.removeAllItems();
      inClearState = false;
      for (String cardName : smartCards.keySet()) {
         cmbCards.addItem(cardName);
      }
   }
}
