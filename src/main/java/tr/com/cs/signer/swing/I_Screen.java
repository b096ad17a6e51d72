package tr.com.cs.signer.swing;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.Toolkit;

/**
 * Ekran sabitleri: boyut, renkler ve yazi tipleri.
 */
public interface I_Screen {

	/** Without a display a fixed 1024x768 size is used, so reading a constant does not fail. */
	Dimension screenSize = GraphicsEnvironment.isHeadless() ? new Dimension(1024, 768)
			: Toolkit.getDefaultToolkit().getScreenSize();

	Color backGround1 = new Color(220, 228, 240);

	Color backGround2 = new Color(245, 245, 250);

	Font bigFont = new Font("Dialog", Font.BOLD, 14);

	Font treeFont = new Font("Dialog", Font.PLAIN, 12);

	Font colFont = new Font("Monospaced", Font.PLAIN, 12);
}
