/*
 * JPanel subclass with JPanel's default constructor and a constructor taking a layout manager.
 */
package tr.com.cs.signer.swing.comps;

import java.awt.LayoutManager;

import javax.swing.JPanel;

/**
 * Genel panel
 */
public class C_Panel extends JPanel {

  public C_Panel() {
    super();
  }

  public C_Panel(LayoutManager layout) {
    super(layout);
  }
}
