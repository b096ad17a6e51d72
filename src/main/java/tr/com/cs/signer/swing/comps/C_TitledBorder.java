/*
 * TitledBorder subclass that creates a border showing the given title.
 */
package tr.com.cs.signer.swing.comps;

import javax.swing.border.TitledBorder;

/**
 * Baslikli cerceve
 */
public class C_TitledBorder extends TitledBorder {

  public C_TitledBorder(String title) {
    super(title);
  }
}
