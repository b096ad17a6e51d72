/*
 * Read-only log view that appends text to a styled text pane, in black for INFO entries and bold
 * red for ERROR entries. position tracks the end of the inserted text, so each entry is appended
 * and the caret follows it. clearLog resets both the text and position, and saveLog writes the
 * whole text to a file.
 */
package tr.com.cs.signer.swing;

import java.awt.BorderLayout;
import java.awt.Color;
import java.io.FileWriter;
import java.io.Writer;

import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.text.BadLocationException;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

import tr.com.cs.signer.swing.comps.C_Panel;
import tr.com.cs.signer.util.C_Logger;

public class C_LogPanel extends C_Panel implements I_Screen {

	class C_TextPane extends JTextPane {
		boolean lineWrap = false;

		public void setLineWrap(boolean b) {
			lineWrap = b;
		}

		/**
		 * Returning false keeps text from wrapping to the viewport width, so long lines scroll
		 * horizontally.
		 */
		public boolean getScrollableTracksViewportWidth() {
			return false;
		}
	}

	Style error;

	Style info;

	int position = 0;

	C_TextPane textPane = new C_TextPane();

	public C_LogPanel() {
		super(new BorderLayout());
		textPane.setEditable(false);
		add(new JScrollPane(textPane), BorderLayout.CENTER);
		textPane.setBackground(Color.WHITE);
		createStyles();
	}

	public void addLog(Object logObj, C_Logger.type typ) {

		try {

			// Log types other than INFO and ERROR keep a null style and are inserted with the
			// document's default attributes.
			Style style = null;

			switch (typ) {

			case INFO:
				style = info;
				break;

			case ERROR:
				style = error;
				break;

			default:
				break;
			}

			String string = logObj.toString();
			textPane.getDocument().insertString(position, string, style);
			// position must equal the document length; for example, after logging "abc" and then
			// "de" it is 5. Text changed by other means leaves it out of step, and an out-of-range
			// insert is caught and printed.
			position += string.length();
			textPane.setCaretPosition(position);

		} catch (BadLocationException e) {
			e.printStackTrace();
		}
	}

	public void clearLog() {
		textPane.setText("");
		position = 0;
	}

	void createStyles() {

		StyledDocument doc = (StyledDocument) textPane.getDocument();

		info = doc.addStyle("info", null);
		StyleConstants.setForeground(info, Color.BLACK);
		StyleConstants.setFontFamily(info, "Plain");
		StyleConstants.setFontSize(info, 12);

		error = doc.addStyle("error", null);
		StyleConstants.setForeground(error, Color.RED);
		StyleConstants.setFontFamily(error, "Plain");
		StyleConstants.setFontSize(error, 12);
		StyleConstants.setBold(error, true);

	}

	public String getLogText() {
		return textPane.getText();
	}

	public C_TextPane getTextPane() {
		return textPane;
	}

	public void saveLog(String fileName) {
		try {
			// FileWriter uses the platform default charset.
			Writer out = new FileWriter(fileName);
			out.write(textPane.getText());
			out.close();
		} catch (Exception e) {
			C_Logger.error(C_Logger.getMessage(e));
		}
	}

}
