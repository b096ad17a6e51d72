/*
 * Drives a C_SignDialog the way a user would through the Ui helpers. "Dosya Aç" opens DER, Base64
 * and unsigned files through a file chooser, and the status bar, the CMS tree and the properties
 * pane are checked. The signature and the content are then saved through the save items and the
 * dialog is closed with "Çıkış". Each test gets a fresh dialog after TestPki.init, and the dialog
 * is disposed afterwards.
 */
package tr.com.cs.signer.swing;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static tr.com.cs.signer.swing.Ui.all;
import static tr.com.cs.signer.swing.Ui.await;
import static tr.com.cs.signer.swing.Ui.choose;
import static tr.com.cs.signer.swing.Ui.click;
import static tr.com.cs.signer.swing.Ui.now;
import static tr.com.cs.signer.swing.Ui.status;

import java.io.File;
import java.nio.file.Files;
import java.util.Base64;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.border.TitledBorder;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import tr.com.cs.signer.TestPki;
import tr.com.cs.signer.cms.C_Verifier;
import tr.com.cs.signer.swing.tree.C_Node;

/** Dosya: "Dosya Aç" for DER, Base64 and unsigned files, the properties pane, saving, "Çıkış". */
class SignDialogFileTest {

	/**
	 * The same bytes are signed for the .p7s files and written as the unsigned file, so every
	 * comparison uses this one array.
	 */
	static final byte[] DATA = "Pencere i\u00e7eri\u011fi".getBytes();
	C_SignDialog dialog;

	@BeforeEach
	void window() throws Exception {
		TestPki.init();
		dialog = new C_SignDialog();
	}

	@AfterEach
	void close() {
		dialog.dispose();
	}

	/**
	 * Writes into TestPki.DIR and overwrites any earlier file of that name.
	 */
	File file(String name, byte[] bytes) throws Exception {
		File file = new File(TestPki.DIR, name);
		Files.write(file.toPath(), bytes);
		return file;
	}

	void open(File file) throws Exception {
		// The click is queued before choose because the item opens a modal file chooser; its
		// action returns, and the flag turns true, only after the chooser is answered.
		AtomicBoolean done = click(dialog.iOpenFile);
		choose(file);
		await(done);
	}

	@Test
	void opensSignedDerAndBase64FilesAsTreesAndUnsignedFilesAsContent() throws Exception {
		byte[] signed = TestPki.signOutside(DATA, TestPki.signer, TestPki.signerKeys.getPrivate(), false);
		File der = file("window.p7s", signed);
		open(der);
		assertEquals("Imzali Dosya : " + der.getPath(), status());
		// The root node holds the "Sertifikalar" and "İmzalar" branches checked below; each signer
		// has signed and unsigned attribute children.
		C_Node root = dialog.CMSNode;
		assertEquals("Test Signer", Ui.child(root, "Sertifikalar").getChildAt(0).toString());
		C_Node signer = (C_Node) Ui.child(root, "\u0130mzalar").getChildAt(0);
		assertEquals("Test Signer", signer.toString());
		Ui.child(signer, "\u0130mzal\u0131 Nitelikler");
		Ui.child(signer, "\u0130mzas\u0131z Nitelikler");

		// Selecting the signer on the event thread fills the properties pane, whose titled border
		// then shows the signer's name.
		now(() -> dialog.CMSTree.setSelectionPath(new TreePath(signer.getPath())));
		C_PnlProperties properties = all(dialog.cmsPanel, C_PnlProperties.class).get(0);
		assertEquals("Test Signer", ((TitledBorder) properties.getBorder()).getTitle());

		// The MIME encoder breaks the Base64 into lines; the dialog must still read one signer
		// from it.
		File b64 = file("window.b64", Base64.getMimeEncoder().encode(signed));
		open(b64);
		assertEquals("Imzali Dosya : " + b64.getPath(), status());
		assertEquals(1, dialog.CMSNode.getSignersNode().getChildCount());

		File plain = file("window.txt", DATA);
		open(plain);
		assertEquals("Imzasiz Dosya : " + plain.getPath(), status());
		assertEquals(0, dialog.CMSNode.getSignersNode().getChildCount());
		// For an unsigned file, the whole file becomes the content to be signed.
		assertArrayEquals(DATA, dialog.getTBS());
	}

	@Test
	void savesCmsAndContentThenExits() throws Exception {
		open(file("save.p7s", TestPki.signOutside(DATA, TestPki.signer, TestPki.signerKeys.getPrivate(), false)));
		File cms = new File(TestPki.DIR, "saved.p7s");
		AtomicBoolean done = click(dialog.iSaveCMS);
		choose(cms);
		await(done);
		// Verification writes the extracted content to ".out"; equality with DATA shows the saved
		// CMS still carries the content.
		C_Verifier.verify(cms.getPath(), cms.getPath() + ".out");
		assertArrayEquals(DATA, Files.readAllBytes(new File(cms.getPath() + ".out").toPath()));

		File tbs = new File(TestPki.DIR, "saved.txt");
		done = click(dialog.iSaveTBS);
		choose(tbs);
		await(done);
		assertArrayEquals(DATA, Files.readAllBytes(tbs.toPath()));

		assertTrue(dialog.isDisplayable());
		// The exit item disposes the dialog, so isDisplayable turns false; the later dispose in
		// close() then acts on an already disposed window.
		await(click(dialog.iExit));
		assertFalse(dialog.isDisplayable());
	}
}
