package tr.com.cs.signer.swing.comps;

import javax.swing.JComboBox;

/**
 * Genel secim kutusu. The default DefaultComboBoxModel is kept, since C_CardLogin casts
 * getModel() to it.
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
public class C_ComboBox extends JComboBox {

  public C_ComboBox() {
    super();
  }

  public C_ComboBox(Object[] items) {
    super(items);
  }
}
