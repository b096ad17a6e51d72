/*
 * Panel listing name/value pairs as a two-column grid under a titled border. An initially empty
 * header label comes first. Then, per pair in iteration order, a raised key label and a read-only,
 * non-wrapping text area follow. A filler panel at the end takes the leftover height so the rows
 * stay at the top.
 */
package tr.com.cs.signer.swing;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.Collection;

import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.border.BevelBorder;

import tr.com.cs.signer.swing.comps.C_Label;
import tr.com.cs.signer.swing.comps.C_Panel;
import tr.com.cs.signer.swing.comps.C_TitledBorder;
import tr.com.cs.signer.util.C_Pair;

public class C_PnlProperties extends C_Panel implements I_Screen {

	C_Label lblHeader = new C_Label();

	final JTable table = new JTable();

	public C_PnlProperties(String headerStr, Collection<C_Pair<String, String>> values) {

		super(new GridBagLayout());
		setBackground(backGround2);
		C_TitledBorder title = new C_TitledBorder(headerStr);
		title.setTitleColor(Color.BLUE);
		title.setTitleFont(bigFont);
		setBorder(title);

		GridBagConstraints gbc = new GridBagConstraints();
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.weightx = 1;
		add(lblHeader, gbc);
		gbc.weightx = 0;

		for (C_Pair<String, String> pair : values) {

			C_Label lblKey = new C_Label(pair.first);
			lblKey.setOpaque(true);
			lblKey.setBackground(backGround1);
			BevelBorder bevelBorder = new BevelBorder(BevelBorder.RAISED);
			lblKey.setBorder(bevelBorder);
			// RELATIVE makes the key the next-to-last cell of its row, and REMAINDER on the value
			// ends the row.
			gbc.gridwidth = GridBagConstraints.RELATIVE;
			gbc.anchor = GridBagConstraints.NORTH;
			add(lblKey, gbc);

			JTextArea lblValue = new JTextArea(pair.second);
			lblValue.setEditable(false);
			lblValue.setLineWrap(false);

			lblValue.setOpaque(true);
			lblValue.setFont(colFont);
			lblValue.setBorder(new BevelBorder(BevelBorder.RAISED));

			gbc.gridwidth = GridBagConstraints.REMAINDER;
			add(lblValue, gbc);
		}

		// The filler keeps the last gridwidth, REMAINDER, so it takes a whole row, and weighty 1
		// gives it all spare vertical space.
		gbc.fill = GridBagConstraints.BOTH;
		gbc.weighty = 1;
		C_Panel bottomPnl = new C_Panel();
		bottomPnl.setBackground(backGround2);
		add(bottomPnl, gbc);
	}
}
