package tr.com.cs.signer.swing;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPasswordField;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

import tr.com.cs.signer.TestPki;
import tr.com.cs.signer.cert.C_Properties;
import tr.com.cs.signer.swing.comps.C_TreePanel;
import tr.com.cs.signer.swing.tree.C_Node;

/**
 * Drives the window as a user would: clicks run on the event thread (a click that opens a modal
 * dialog returns only when the dialog closes, so clicks are queued and awaited), dialogs are found
 * by title and filled in, file choosers are answered.
 */
public final class Ui {

	private Ui() {
	}

	/** Queues a click; the flag turns true once the click's action has returned. */
	static AtomicBoolean click(AbstractButton button) {
		AtomicBoolean done = new AtomicBoolean();
		SwingUtilities.invokeLater(() -> {
			button.doClick();
			done.set(true);
		});
		return done;
	}

	static void await(AtomicBoolean done) throws Exception {
		until(done::get);
	}

	static void until(BooleanSupplier condition) throws Exception {
		for (int i = 0; i < 600 && !condition.getAsBoolean(); i++)
			Thread.sleep(100);
		if (!condition.getAsBoolean())
			throw new AssertionError("timed out");
	}

	static void now(Runnable runnable) throws Exception {
		SwingUtilities.invokeAndWait(runnable);
	}

	/**
	 * Right-click menu of a tree node, as C_TreePanel.createShowPopup builds it (none on a disabled
	 * node): selects the node and clicks the item with this text.
	 */
	static AtomicBoolean menu(C_TreePanel panel, C_Node node, String text) throws Exception {
		if (!node.getEnabled())
			throw new AssertionError(node + " is disabled: no menu");
		List<JMenuItem> item = new ArrayList<JMenuItem>();
		now(() -> {
			panel.getTree().setSelectionPath(new TreePath(node.getPath()));
			JPopupMenu popup = new JPopupMenu();
			node.addPopupItems(popup, panel);
			for (Component component : popup.getComponents())
				if (component instanceof JMenuItem && text.equals(((JMenuItem) component).getText()))
					item.add((JMenuItem) component);
		});
		if (item.isEmpty())
			throw new AssertionError("no menu item " + text + " on " + node);
		return click(item.get(0));
	}

	public static JDialog waitFor(String title) throws Exception {
		List<JDialog> found = new ArrayList<JDialog>();
		until(() -> {
			for (Window window : Window.getWindows())
				if (window.isShowing() && window instanceof JDialog && title.equals(((JDialog) window).getTitle()))
					return found.add((JDialog) window);
			return false;
		});
		settle();
		return found.get(0);
	}

	/**
	 * A modal dialog shows before its event loop starts, and closing it in between can hang that
	 * loop, so a dialog just found is given a moment first.
	 */
	static void settle() throws Exception {
		Thread.sleep(300);
	}

	/** Answers the file chooser that is open with this file. */
	static void choose(File file) throws Exception {
		List<JFileChooser> found = new ArrayList<JFileChooser>();
		until(() -> {
			for (Window window : Window.getWindows())
				if (window.isShowing() && window instanceof JDialog && all((JDialog) window, JFileChooser.class).size() > 0)
					return found.add(all((JDialog) window, JFileChooser.class).get(0));
			return false;
		});
		settle();
		now(() -> {
			found.get(0).setSelectedFile(file);
			found.get(0).approveSelection();
		});
	}

	public static <T> List<T> all(Container container, Class<T> type) {
		List<T> found = new ArrayList<T>();
		for (Component component : container.getComponents()) {
			if (type.isInstance(component))
				found.add(type.cast(component));
			if (component instanceof Container)
				found.addAll(all((Container) component, type));
		}
		return found;
	}

	static AbstractButton button(Container container, String text) {
		for (AbstractButton button : all(container, AbstractButton.class))
			if (text.equals(button.getText()))
				return button;
		throw new AssertionError("no button " + text);
	}

	/** The text after "Son Islem : " in the status bar. */
	static String status() throws Exception {
		List<String> text = new ArrayList<String>();
		now(() -> {
			for (JLabel label : all(C_StatusBar.getInstance(), JLabel.class))
				if (label.getText() != null && label.getText().startsWith("Son Islem : "))
					text.add(label.getText().substring(12).trim());
		});
		return text.isEmpty() ? null : text.get(0);
	}

	static C_Node child(C_Node parent, String name) {
		for (int i = 0; i < parent.getChildCount(); i++)
			if (name.equals(parent.getChildAt(i).toString()))
				return (C_Node) parent.getChildAt(i);
		throw new AssertionError("no node " + name + " under " + parent);
	}

	/**
	 * In a card login panel (C_CardLogin): "Tanimla" defines the PFX under a new card name, then
	 * the card is chosen, the PIN typed and "Giriş" pressed.
	 */
	public static void login(Container loginPanel, File pfx) throws Exception {
		String card = "kart" + System.nanoTime();
		AtomicBoolean defined = click(button(loginPanel, "Tanimla"));
		JDialog define = waitFor("Kart Tanimlama");
		now(() -> {
			List<JTextField> fields = all(define.getContentPane(), JTextField.class);
			fields.get(0).setText(pfx.getPath());
			fields.get(1).setText(card);
			button(define.getContentPane(), "Ekle").doClick();
		});
		await(defined);
		now(() -> {
			all(loginPanel, JComboBox.class).get(0).setSelectedItem(card);
			all(loginPanel, JPasswordField.class).get(0).setText(TestPki.PASSWORD);
			button(loginPanel, "Giri\u015f").doClick();
		});
	}

	/** Puts the settings back as they were in cssign.properties before the test changed them. */
	static void restoreSettings(byte[] before) throws Exception {
		Properties properties = new Properties();
		properties.loadFromXML(new ByteArrayInputStream(before));
		C_Properties.setProperties(properties);
		C_Properties.store("test");
	}

	static byte[] settings() throws Exception {
		return Files.readAllBytes(new File(System.getProperty("user.home"), "cssign.properties").toPath());
	}
}
