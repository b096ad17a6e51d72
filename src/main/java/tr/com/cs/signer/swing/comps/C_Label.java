/*
 * JLabel subclass offering JLabel's empty and text constructors.
 */
package tr.com.cs.signer.swing.comps;

import javax.swing.JLabel;

/**
 * Genel etiket
 */
public class C_Label extends JLabel {

  public C_Label() {
    super();
  }

  public C_Label(String text) {
    super(text);
  }
}
