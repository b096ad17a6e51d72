/*
 * A modal dialog that collects a card name and a library file path and registers them through
 * C_KeyStore.addSmartCard. defineCard shows the dialog, blocks until it closes, and returns the
 * pair from a successful add, or null if the dialog closed without one. The browse button fills
 * the path from a file chooser, and the add button registers the card and closes the dialog.
 */
package tr.com.cs.signer.cert;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JDialog;
import javax.swing.JFileChooser;

import tr.com.cs.signer.swing.comps.C_Button;
import tr.com.cs.signer.swing.comps.C_Label;
import tr.com.cs.signer.swing.comps.C_TextField;
import tr.com.cs.signer.util.C_Logger;
import tr.com.cs.signer.util.C_Pair;
import tr.com.cs.signer.util.C_Util;

public class C_CardDefine extends JDialog {
   public static final String txtLibEmpty = "Karta erisim icin kullanilacak .dll, .so, .pfx dosyalari";

   /**
    * Because the dialog is modal, setVisible(true) returns only after dispose or a window close,
    * so newCardDefined is read once the user has finished.
    */
   public static C_Pair<String,String> defineCard(){
      C_CardDefine cardDefine = new C_CardDefine();
      C_Util.placeToCenter(cardDefine);
      cardDefine.setModal(true);
      cardDefine.setVisible(true);
      return cardDefine.newCardDefined;
   }
   C_Button btnCardAdd = new C_Button("Ekle");
   C_Button btnLibrary = new C_Button("Seç >>");
   private String helpText;
   C_Label lblLibrary = new C_Label("Kütüphane Dosyası:");
   C_Label lblName = new C_Label("Kart Adı:");
   /**
    * Stays null unless addSmartCard returns normally.
    */
   private C_Pair<String,String> newCardDefined = null;
   C_TextField txtLibrary = new C_TextField(txtLibEmpty);
   C_TextField txtName = new C_TextField();

   public C_CardDefine(){
      helpText = "<html>";
      helpText =  helpText + "<li><b>Kütüphane Dosyası </b>Karta Erişim için Kullanılacak Dosyayı, </li>";   
      helpText =  helpText + "<li><b>Kart Adı </b>ise imzalama işleminde Bu karta Referans Olacak Kullanıcının Tanımladığı Bir ismi</li>";
      helpText =  helpText + "<c>göstermektedir";
      helpText =  helpText + "</html>";

      setTitle("Kart Tanimlama");
      setLayout(new GridBagLayout());
      GridBagConstraints gbc = new GridBagConstraints();
      gbc.fill = GridBagConstraints.HORIZONTAL;
      
      //lbl Library
      gbc.weightx = 0;
      add(lblLibrary, gbc);
      gbc.weightx = 1;
      // RELATIVE places each component right after the previous one in the row, and REMAINDER
      // makes the button end the row. gridwidth is then reset to 1 so the next label starts a new
      // row.
      gbc.gridx = GridBagConstraints.RELATIVE;
      add(txtLibrary, gbc);      
      gbc.weightx = 0;
      gbc.gridx = GridBagConstraints.RELATIVE;
      gbc.gridwidth = GridBagConstraints.REMAINDER;
      add(btnLibrary, gbc);
      gbc.gridwidth = 1;
      
      add(lblName, gbc);
      gbc.gridx = GridBagConstraints.RELATIVE;
      gbc.weightx = 1;
      add(txtName, gbc);      
      gbc.weightx = 0;      
      gbc.gridx = GridBagConstraints.RELATIVE;
      gbc.gridwidth = GridBagConstraints.REMAINDER;      
      add(btnCardAdd, gbc);

      // gridwidth is still REMAINDER here, so the help label takes a full row of its own.
      gbc.weightx = 1;
      add(new C_Label(helpText), gbc);

      pack();
      // pack() ran while the field still held the long hint text, so the dialog is sized for that
      // text; the field is then emptied for input.
      txtLibrary.setText("");
      
      btnCardAdd.addActionListener(new ActionListener(){
         public void actionPerformed(ActionEvent e) {
            try {
               // On an exception the error is only logged and the dialog stays open, so the inputs
               // can be corrected and the add tried again.
               newCardDefined = C_KeyStore.addSmartCard(txtName.getText(), txtLibrary.getText());
               dispose();
            }
            catch (Exception e1) {
               C_Logger.error(e1);
            }
         }
      });
      
      btnLibrary.addActionListener(new ActionListener(){
         public void actionPerformed(ActionEvent e) {
            JFileChooser chooser = new JFileChooser();
            chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
            int returnVal = chooser.showOpenDialog(null);
            // A cancelled chooser leaves the path unchanged, but the add button and name field are
            // enabled either way.
            if (returnVal == JFileChooser.APPROVE_OPTION) {
               txtLibrary.setText(chooser.getSelectedFile().getAbsolutePath());
            }
            
            btnCardAdd.setEnabled(true);
            txtName.setEnabled(true);
         }
      });
      
      setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
   }
}
