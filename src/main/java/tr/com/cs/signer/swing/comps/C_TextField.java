/*
 * JTextField subclass offering an empty field or a field holding initial text.
 */
package tr.com.cs.signer.swing.comps;

import javax.swing.JTextField;

/**
 * Genel metin alani
 */
public class C_TextField extends JTextField {

  public C_TextField() {
    super();
  }

  public C_TextField(String text) {
    super(text);
  }
}
