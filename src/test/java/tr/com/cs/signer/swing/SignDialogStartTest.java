/*
 * Checks the initial state of a freshly built C_SignDialog: four menus starting with "Dosya", the
 * log as its second tab, and no signed data before any file is opened.
 */
package tr.com.cs.signer.swing;

import static org.junit.jupiter.api.Assertions.assertEquals;

import javax.swing.JTabbedPane;

import org.junit.jupiter.api.Test;

import tr.com.cs.signer.TestPki;

class SignDialogStartTest {

	@Test
	void windowStartsWithEmptyTreeMenusAndLogTab() throws Exception {
		TestPki.init();
		C_SignDialog dialog = new C_SignDialog();
		try {
			assertEquals("Dosya", dialog.getJMenuBar().getMenu(0).getText());
			assertEquals(4, dialog.getJMenuBar().getMenuCount());
			JTabbedPane tabs = dialog.tabbedPane;
			assertEquals("Log Ekran\u0131", tabs.getTitleAt(1));
			assertEquals(null, dialog.CMSNode.getSignedData());
		} finally {
			dialog.dispose();
		}
	}
}
