/*
 * Static helpers shared across the signer: stream copying and closing, digests, DOM building and
 * printing, file dialogs, HTTP connections that honour the proxy.* properties, and loading of the
 * certificate, CRL and OCSP stores. Stream helpers leave caller-supplied streams open unless they
 * opened the stream themselves or are told to close it. getXML and xmlToString work together to
 * turn any C_DEREncodable into indented text.
 */
package tr.com.cs.signer.util;

import java.awt.Window;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JFileChooser;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import tr.com.cs.signer.cert.C_CertStore;
import tr.com.cs.signer.cert.C_Properties;
import tr.com.cs.signer.crl.C_CRLStore;
import tr.com.cs.signer.der.C_DEREncodable;
import tr.com.cs.signer.ocsp.C_OCSPStore;

/**
 * Genel yardimci metotlar: akislar, ozet, XML, dosya ve baglanti islemleri.
 */
public final class C_Util {

	/**
	 * Set after the first successful initializeStores call; from then on, each call reloads
	 * certificates and CRLs.
	 */
	private static boolean storesInitialized = false;

	private C_Util() {
	}

	/**
	 * null olabilen akisi kapatir, hatayi yutar.
	 */
	public static void close(Closeable c) {
		if (c == null)
			return;
		try {
			c.close();
		} catch (Exception e) {
			// Close failures are only logged at debug level, so a caller closing in a finally
			// block keeps the original exception.
			C_Logger.debug("Kapatilamadi : " + e.getMessage());
		}
	}

	public static int compare(byte[] a, byte[] b) {
		int n = Math.min(a.length, b.length);
		for (int i = 0; i < n; i++) {
			// Bytes are compared unsigned, so 0x80 sorts after 0x7F (128 - 127 = 1). When one
			// array is a prefix of the other, the shorter sorts first, so {1} against {1, 0} gives
			// -1.
			int d = (a[i] & 0xff) - (b[i] & 0xff);
			if (d != 0)
				return d;
		}
		return a.length - b.length;
	}

	public static byte[] computeDigest(String algorithm, byte[] data) throws NoSuchAlgorithmException {
		return MessageDigest.getInstance(algorithm).digest(data);
	}

	public static byte[] computeDigest(String algorithm, InputStream is) throws Exception {
		// Reads in 16 KB blocks until the end of the stream, and leaves the stream open.
		MessageDigest md = MessageDigest.getInstance(algorithm);
		byte[] buf = new byte[16384];
		int n;
		while ((n = is.read(buf)) != -1)
			md.update(buf, 0, n);
		return md.digest();
	}

	public static byte[] computeDigest(String algorithm, File file) throws Exception {
		InputStream is = new FileInputStream(file);
		try {
			// This method owns the stream it opens, so it closes it even when digesting throws.
			return computeDigest(algorithm, is);
		} finally {
			close(is);
		}
	}

	public static Element createChild(Node parent, String tag) {
		// A Document has no owner document, so it is used directly; this is what lets
		// createNewDocument add the root element.
		Document doc = parent instanceof Document ? (Document) parent : parent.getOwnerDocument();
		Element child = doc.createElement(tag);
		parent.appendChild(child);
		return child;
	}

	/**
	 * Verilen isimde kok elemani olan yeni bir XML dokumani yaratir, koku doner.
	 */
	public static Element createNewDocument(String rootName) {
		try {
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			return createChild(doc, rootName);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * open true ise acma, false ise kaydetme penceresi; iptalde null.
	 */
	public static File fileDialog(boolean open) {
		JFileChooser chooser = new JFileChooser();
		int result = open ? chooser.showOpenDialog(null) : chooser.showSaveDialog(null);
		// Any result other than approval, including cancel and error, yields null.
		return result == JFileChooser.APPROVE_OPTION ? chooser.getSelectedFile() : null;
	}

	/**
	 * Girdinin tamamini ciktiya yazar. closeIS true ise girdi akisi kapatilir;
	 * cikti akisi acik kalir.
	 */
	public static void fromIStoOS(InputStream is, OutputStream os, boolean closeIS) throws Exception {
		try {
			byte[] buf = new byte[16384];
			int n;
			while ((n = is.read(buf)) != -1)
				os.write(buf, 0, n);
		} finally {
			if (closeIS)
				close(is);
		}
	}

	public static byte[] fromIStoBytes(InputStream is) throws Exception {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// The in-memory stream needs no closing, and the input stream is left open.
		fromIStoOS(is, baos, false);
		return baos.toByteArray();
	}

	public static BASE64Decoder getBase64decoder() {
		return new BASE64Decoder();
	}

	public static BASE64Encoder getBase64encoder() {
		return new BASE64Encoder();
	}

	public static SimpleDateFormat getDateFormat() {
		return new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
	}

	/**
	 * Klasordeki dosyalarin tam yollari; klasor yoksa bos dizi.
	 */
	public static String[] getFiles(String folder) {
		List<String> names = new LinkedList<String>();
		File[] files = new File(folder).listFiles();
		// listFiles returns null for a missing folder or a non-directory, which gives an empty
		// array. Subfolders are left out.
		if (files != null)
			for (File file : files)
				if (file.isFile())
					names.add(file.getAbsolutePath());
		return names.toArray(new String[0]);
	}

	public static HttpURLConnection getURLConnection(String url) throws Exception {
		// "Proxy Ayarları" (C_DlgProxy) saves proxy.host and proxy.port; an empty host means none.
		String host = C_Properties.getProperty("proxy.host", "").trim();
		// A blank or missing host means a direct connection. Otherwise an HTTP proxy is used on
		// proxy.port, which defaults to 80 only when that key is absent.
		if (host.length() > 0)
			return (HttpURLConnection) new URL(url).openConnection(new Proxy(Proxy.Type.HTTP,
					new InetSocketAddress(host, Integer.parseInt(C_Properties.getProperty("proxy.port", "80").trim()))));
		return (HttpURLConnection) new URL(url).openConnection();
	}

	/**
	 * Verilen icerik tipi ile POST icin hazir baglanti.
	 */
	public static HttpURLConnection getURLConnection(String url, String contentType) throws Exception {
		HttpURLConnection connection = getURLConnection(url);
		// setDoOutput(true) is needed before a request body can be written.
		connection.setDoOutput(true);
		connection.setRequestMethod("POST");
		connection.setRequestProperty("Content-Type", contentType);
		return connection;
	}

	public static Node getXML(C_DEREncodable obj) {
		// The root element takes the object's simple class name, so a C_Request object gets a
		// C_Request root.
		Element root = createNewDocument(obj.getClass().getSimpleName());
		obj.toXML(root);
		return root;
	}

	/**
	 * Sertifika, SIL ve OCSP depolarini yukler; sonraki cagrilar sertifika ve SIL'leri yeniden yukler.
	 */
	public static synchronized void initializeStores() {
		try {
			// On the first call only the getInstance calls run. Later calls reload certificates
			// and CRLs before those calls, but the OCSP store is not reloaded. Any exception is
			// logged, and storesInitialized keeps its previous value.
			if (storesInitialized) {
				C_CertStore.getInstance().loadCerts();
				C_CRLStore.getInstance().loadCrls();
			}
			C_CertStore.getInstance();
			C_CRLStore.getInstance();
			C_OCSPStore.getInstance();
			storesInitialized = true;
		} catch (Exception e) {
			C_Logger.error(e);
		}
	}

	/**
	 * Akisin tamami Base64 alfabesinden (ve bosluklardan) olusuyorsa true. Akis tuketilir.
	 */
	public static boolean isBase64(InputStream is) throws Exception {
		int b;
		boolean any = false;
		while ((b = is.read()) != -1) {
			// Whitespace, such as the line breaks in wrapped Base64, is skipped.
			if (Character.isWhitespace(b))
				continue;
			if (!(b >= 'A' && b <= 'Z' || b >= 'a' && b <= 'z' || b >= '0' && b <= '9'
					|| b == '+' || b == '/' || b == '='))
				return false;
			any = true;
		}
		// An empty or whitespace-only stream yields false, because any stays false.
		return any;
	}

	public static boolean isStringEmpty(String s) {
		return s == null || s.trim().length() == 0;
	}

	/**
	 * Tam olarak n bayti kopyalar; erken biten akista hata verir.
	 */
	public static void nBytesFromIStoOS(InputStream is, long n, OutputStream os) throws Exception {
		byte[] buf = new byte[16384];
		while (n > 0) {
			// The cast stays within int range because the value never exceeds the 16384-byte
			// buffer. A read may return fewer bytes than asked, so the loop continues until n
			// reaches 0.
			int r = is.read(buf, 0, (int) Math.min(buf.length, n));
			C_Logger.doAssert(r != -1, "Unexpected EOF, " + n + " bytes more expected.");
			os.write(buf, 0, r);
			n -= r;
		}
	}

	public static void placeToCenter(Window window) {
		window.setLocationRelativeTo(null);
	}

	/**
	 * Dosya Base64 ise cozulmus halini yeni bir gecici dosyaya yazar ve onun adini,
	 * degilse ayni adi doner.
	 */
	public static String testB64Encoded(String fileName) throws Exception {
		InputStream is = new FileInputStream(fileName);
		try {
			// isBase64 consumes the stream, so the file is reopened below for decoding.
			if (!isBase64(is))
				return fileName;
		} finally {
			close(is);
		}
		// The decoded copy is created in the system temporary folder with a .der suffix.
		File decoded = File.createTempFile("cmsB64", ".der");
		is = new FileInputStream(fileName);
		OutputStream os = new FileOutputStream(decoded);
		try {
			getBase64decoder().decodeBuffer(is, os);
		} finally {
			close(is);
			close(os);
		}
		return decoded.getAbsolutePath();
	}

	public static String xmlToString(Node node) {
		try {
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			// The output omits the XML declaration and indents nested elements.
			transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
			StringWriter writer = new StringWriter();
			transformer.transform(new DOMSource(node), new StreamResult(writer));
			return writer.toString();
		} catch (Exception e) {
			// Errors are returned as text instead of being thrown, so callers always get a string.
			return e.toString();
		}
	}

	/**
	 * Her satirin basina tabCount kadar sekme koyar.
	 */
	public static String xmlToString(Node node, int tabCount) {
		StringBuilder tabs = new StringBuilder();
		for (int i = 0; i < tabCount; i++)
			tabs.append('\t');
		StringBuilder sb = new StringBuilder();
		// Every line, including the last, gets the prefix and a trailing newline; with tabCount 2,
		// the line <a/> becomes two tab characters, <a/>, and a newline.
		for (String line : xmlToString(node).split("\n"))
			sb.append(tabs).append(line).append('\n');
		return sb.toString();
	}
}
