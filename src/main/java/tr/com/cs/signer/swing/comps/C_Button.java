/*
 * Thin JButton subclass that passes its label text straight to JButton.
 */
package tr.com.cs.signer.swing.comps;

import javax.swing.JButton;

/**
 * Genel dugme
 */
public class C_Button extends JButton {

  public C_Button(String text) {
    super(text);
  }
}
