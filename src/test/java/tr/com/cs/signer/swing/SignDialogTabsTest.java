/*
 * Tests the "Kart Yönetimi" tab at index 2 and the "Dosya İmzalama" tab at index 3 of
 * C_SignDialog. A PFX is added as a card, logged into with the test password, logged out of and
 * removed, each step confirmed in the status bar. Card nodes must compare unequal when either the
 * name or the library differs. The signing panel signs a chosen file into a ".imz" file beside it,
 * which C_Verifier must accept.
 */
package tr.com.cs.signer.swing;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static tr.com.cs.signer.swing.Ui.all;
import static tr.com.cs.signer.swing.Ui.await;
import static tr.com.cs.signer.swing.Ui.button;
import static tr.com.cs.signer.swing.Ui.choose;
import static tr.com.cs.signer.swing.Ui.click;
import static tr.com.cs.signer.swing.Ui.menu;
import static tr.com.cs.signer.swing.Ui.now;
import static tr.com.cs.signer.swing.Ui.status;
import static tr.com.cs.signer.swing.Ui.waitFor;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JDialog;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import tr.com.cs.signer.TestPki;
import tr.com.cs.signer.cert.C_KeyStore;
import tr.com.cs.signer.cms.C_Verifier;
import tr.com.cs.signer.swing.tree.C_CardNode;
import tr.com.cs.signer.swing.tree.C_CardNodes;
import tr.com.cs.signer.swing.tree.C_Node;

/** The "Kart Yönetimi" (C_TabCards) and "Dosya İmzalama" (C_SignPanel) tabs. */
class SignDialogTabsTest {

	C_SignDialog window;

	@BeforeEach
	void open() throws Exception {
		TestPki.init();
		window = new C_SignDialog();
	}

	@AfterEach
	void close() {
		window.dispose();
	}

	@Test
	void cardsAreAddedLoggedIntoLoggedOutOfAndRemoved() throws Exception {
		assertEquals("Kart Y\u00f6netimi", window.tabbedPane.getTitleAt(2));
		// The card tree's root is a C_CardNodes; cards are added as its children.
		C_TabCards cards = (C_TabCards) window.tabbedPane.getComponentAt(2);
		C_CardNodes root = (C_CardNodes) cards.getTree().getModel().getRoot();
		String name = "sekmekart";

		// "Kart Ekle" opens the modal "Kart Tanimlama" dialog: the first text field takes the PFX
		// path and the second the card name.
		AtomicBoolean done = menu(cards, root, "Kart Ekle");
		JDialog define = waitFor("Kart Tanimlama");
		now(() -> {
			List<JTextField> fields = all(define.getContentPane(), JTextField.class);
			fields.get(0).setText(new File(TestPki.DIR, "signer.pfx").getPath());
			fields.get(1).setText(name);
			button(define.getContentPane(), "Ekle").doClick();
		});
		await(done);
		assertEquals("Kart Listeye Eklendi", status());
		// A card node's label is the name followed by the library path in brackets, for example
		// "sekmekart - (<DIR>/signer.pfx)".
		C_Node card = Ui.child(root, name + " - (" + new File(TestPki.DIR, "signer.pfx").getPath() + ")");

		done = menu(cards, card, "Giri\u015f");
		// The PIN dialog is titled with the card name.
		JDialog pin = waitFor(name);
		now(() -> {
			all(pin.getContentPane(), JPasswordField.class).get(0).setText(TestPki.PASSWORD);
			button(pin.getContentPane(), "Tamam").doClick();
		});
		await(done);
		assertEquals("Karta Giris Yapildi", status());
		assertEquals("Test Signer", Ui.child(card, "Sertifikalar").getChildAt(0).toString());

		await(menu(cards, card, "\u00c7\u0131k\u0131\u015f"));
		assertEquals("Karttan Cikis Yapildi", status());
		// Logging out removes all of the card node's children.
		assertEquals(0, card.getChildCount());

		await(menu(cards, card, "Sil"));
		assertEquals("Kart Listeden Cikarildi", status());
		assertFalse(root.isNodeChild(card));
		// Removing the card also drops it from C_KeyStore's smart card map, not only from the
		// tree.
		assertFalse(C_KeyStore.getSmartCards().containsKey(name));
	}

	@Test
	void cardsDifferingInNameOrLibraryAreNotEqual() throws Exception {
		C_CardNode card = new C_CardNode("kart", "a.so");
		// Same name but a different library must not compare as equal, and neither may a different
		// name with the same library.
		assertNotEquals(0, card.compareTo(new C_CardNode("kart", "b.so")));
		assertNotEquals(0, card.compareTo(new C_CardNode("kart2", "a.so")));
	}

	@Test
	void signPanelSignsAChosenFileIntoAnImzFile() throws Exception {
		assertEquals("Dosya \u0130mzalama", window.tabbedPane.getTitleAt(3));
		C_SignPanel panel = (C_SignPanel) window.tabbedPane.getComponentAt(3);
		byte[] data = "Sekmeden imza".getBytes();
		File file = new File(TestPki.DIR, "panel.txt");
		Files.write(file.toPath(), data);

		AtomicBoolean done = click(panel.tbsFileSelect);
		choose(file);
		await(done);
		// Choosing the input file fills the output field with the same path plus ".imz".
		assertEquals(file.getPath() + ".imz", panel.cmsFileField.getText());
		Ui.login(panel.pnlSignCard, new File(TestPki.DIR, "signer.pfx"));
		// Login to the panel's card area happens without a dialog, so the sign button is clicked
		// only after it.
		await(click(panel.signButton));

		C_Verifier.verify(file.getPath() + ".imz", file.getPath() + ".out");
		assertArrayEquals(data, Files.readAllBytes(new File(file.getPath() + ".out").toPath()));
	}
}
