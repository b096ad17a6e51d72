/*
 * A modal dialog for viewing and building signed data (CMS). It hosts the signing tree panel and
 * the log panel, and also card-management and file-signing tabs when those build. Every menu item
 * routes to actionPerformed. Loading a file goes through setFile, which checks for Base64, decodes
 * if needed and parses the signed structure; if parsing fails, setTBS wraps the raw file as
 * unsigned content instead. All loaders share CMSNode: they clear it, store new signed data and
 * refresh CMSTree. getCMS and getTBS read from that same node, so some load must come first.
 */
package tr.com.cs.signer.swing;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

import tr.com.cs.signer.cert.C_CertUtil;
import tr.com.cs.signer.cert.C_Certificate;
import tr.com.cs.signer.cert.C_CertificateList;
import tr.com.cs.signer.cms.C_EncapsulatedContentInfo;
import tr.com.cs.signer.cms.C_SignedData;
import tr.com.cs.signer.cms.C_SignedDataContentInfo;
import tr.com.cs.signer.crl.C_CRLStore;
import tr.com.cs.signer.swing.comps.C_Tree;
import tr.com.cs.signer.swing.tree.C_CmsNode;
import tr.com.cs.signer.util.C_Logger;
import tr.com.cs.signer.util.C_Util;

public class C_SignDialog extends JDialog implements I_Screen, ActionListener {

	private static final long serialVersionUID = -2384979894227021022L;

	/**
	 * Stand-alone entry point that uses the system proxy settings and turns on logger dialogs. It
	 * opens the file named by a single argument, if there is one. Because the constructor makes
	 * the dialog modal, setVisible blocks until the dialog is disposed, and only then does
	 * System.exit run.
	 */
	public static void main(String[] args) {
		System.setProperty("java.net.useSystemProxies", "true");
		C_Logger.setShowDialog(true);
		C_SignDialog signDialog = new C_SignDialog();
		if (args.length == 1)
			signDialog.setFile(new File(args[0]));
		signDialog.setVisible(true);
		System.exit(0);
	}

    /**
     * Field initializers run in declaration order, so cmsPanel exists before its tree and node are
     * taken from it; every load and save below goes through that one CMSNode.
     */
    C_CMSPanel            cmsPanel    = new C_CMSPanel();
    C_Tree              CMSTree     = cmsPanel.getTree();
    C_CmsNode               CMSNode     = cmsPanel.getCmsNode();

    /**
     * createMenu registers this dialog as listener on each item, and actionPerformed picks the
     * branch by comparing the event source against these fields.
     */
    JMenuItem iClearLog = new JMenuItem("Log Temizle");
    JMenuItem iExit = new JMenuItem("Çıkış");
    JMenuItem iLoadStores = new JMenuItem("Sertifika/SIL'leri Tekrar Yükle");
    JMenuItem iOpenFile = new JMenuItem("Dosya Aç");
    JMenuItem iSaveCMS = new JMenuItem("İMZALI Veri(CMS) Kaydet");
    JMenuItem iSaveLog = new JMenuItem("Log Kaydet");
    JMenuItem iSaveTBS = new JMenuItem("İMZALI İçerik(TBS) Kaydet");
    JMenuItem iSetProxy = new JMenuItem("Proxy Ayarları");
    JMenuItem iShowCRL = new JMenuItem("SİL Göster");
    JMenuItem iShowCert = new JMenuItem("Sertifika Göster");
    JMenuItem iTimeStamp = new JMenuItem("Zaman Damgasi Ayarları");
    JMenuItem iTrustedRoots = new JMenuItem("Güvenilir Kök Sertifikalar");

    C_LogPanel    logPanel    = new C_LogPanel();
	/**
	 * Shared singleton, so status text set by other screens appears in this same bar.
	 */
	C_StatusBar 		statusBar		= C_StatusBar.getInstance();
	JTabbedPane         tabbedPane  = new JTabbedPane();

	public C_SignDialog() {
		super();

        // No window listener is added here, so the close button does nothing and the dialog closes
        // only through the Exit item's dispose call.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        
        // The logger is pointed at logPanel before any tab is built, so errors raised while
        // building them land in the log tab.
        C_Logger.setLogPanel(logPanel);
		setTitle("CSSigner İmza Uygulaması");
        setModal(true);


		setJMenuBar(createMenu());

        tabbedPane.add("İmzalama Ekranı", cmsPanel) ;
        tabbedPane.add("Log Ekranı", logPanel) ;
        // Both extra tabs share one try block. If C_TabCards throws, C_SignPanel is never added;
        // if only C_SignPanel throws, the cards tab stays. In either case the dialog still opens
        // with the error logged.
        try {
            tabbedPane.add("Kart Yönetimi", new C_TabCards()) ;
            tabbedPane.add("Dosya İmzalama", new C_SignPanel()) ;
        } catch (Exception e) {
            C_Logger.error(e);
        }

		JPanel contentPane = new JPanel(new BorderLayout());
		contentPane.add(tabbedPane);
		contentPane.add(statusBar, BorderLayout.SOUTH);
		setContentPane(contentPane);

		// The dialog is sized to 80% of the screen in each direction, truncated by the cast; for
		// example 1920x1080 gives 1536x864.
		Dimension size = new Dimension(
				(int) (screenSize.width * 0.8),
				(int) (screenSize.height * 0.8));
		setPreferredSize(size);
		// pack must run before centering so the final size is known; stores are loaded last, after
		// the window is laid out.
		pack();
		C_Util.placeToCenter(this);
		C_Util.initializeStores();
	}

	@Override
	public void actionPerformed(ActionEvent e) {

		if (e.getSource().equals(iOpenFile)) {
			// setFile ignores null, so cancelling the chooser leaves the current content
			// untouched.
			setFile(C_Util.fileDialog(true));
		} else if (e.getSource().equals(iSaveCMS)) {
			File cmsFile = C_Util.fileDialog(false);
			if (cmsFile != null)
				CMSNode.saveCMS(cmsFile.getAbsolutePath());
		} else if (e.getSource().equals(iSaveTBS)) {
			File tbsFile = C_Util.fileDialog(false);
			if (tbsFile != null)
				CMSNode.saveContent(tbsFile.getAbsolutePath());
		} else if (e.getSource().equals(iExit)) {
			dispose();
		} else if (e.getSource().equals(iLoadStores)) {
			try {
				C_Util.initializeStores();
			} catch (Exception ex) {
				C_Logger.error(C_Logger.getMessage(ex));
			}
		} else if (e.getSource().equals(iTimeStamp)) {
			new C_DlgTimeStamp().setVisible(true);
		} else if (e.getSource().equals(iSetProxy)) {
			new C_DlgProxy().setVisible(true);
		} else if (e.getSource().equals(iTrustedRoots)) {
			C_TrustedRoots trustedRoots = null; 
			try {
				// Whatever the constructor does with the window, the finally block hides and
				// disposes it once the constructor returns; if construction throws, only the
				// message is shown.
				trustedRoots = new C_TrustedRoots(this, "Güvenilir KÖK Sertifikalar");
			} catch (Exception ex) {
				C_Logger.showInfo(C_Logger.getMessage(ex));
			} finally {
				if (trustedRoots != null) {
					trustedRoots.setVisible(false);
					trustedRoots.dispose();
				}
			}
		} else if (e.getSource().equals(iShowCert)) {
			File certFile = C_Util.fileDialog(true);
			if (null == certFile)
				return;
			// try-with-resources closes the stream even when reading or showing the certificate
			// fails, and any failure becomes an info message rather than propagating.
			try (InputStream is = new FileInputStream(certFile)) {
				C_Certificate certificate = C_CertUtil.readFromIS(is);
				certificate.show();
			} catch (Exception ex) {
				C_Logger.showInfo("Sertifika Dosyasi Yuklemede Hata. " + ex.getMessage());
			}
		} else if (e.getSource().equals(iShowCRL)) {
			File crlFile = C_Util.fileDialog(true);
			if (null == crlFile)
				return;
			try (InputStream is = new FileInputStream(crlFile)) {
				C_CertificateList certificateList = C_CRLStore.readCRLFromIS(is);
				certificateList.show();
			} catch (Exception ex) {
				C_Logger.showInfo("SIL Dosyasi Yuklemede Hata. " + ex.getMessage());
			}
		} else if (e.getSource().equals(iSaveLog)) {
			File logFile = C_Util.fileDialog(false);
			if (logFile != null)
				logPanel.saveLog(logFile.getAbsolutePath());
        }  else if (e.getSource().equals(iClearLog)) {
            logPanel.clearLog();
        }
	}

	/**
	 * Builds four menus, each item with this dialog as listener, and starts the two save items
	 * disabled until setFile loads something. Calling it again would register this listener a
	 * second time on the same items, so each click would run actionPerformed twice.
	 */
	public JMenuBar createMenu() {
		JMenuBar menuBar = new JMenuBar();

		JMenu menuFile = new JMenu("Dosya");
		menuFile.setMnemonic(KeyEvent.VK_D);
		menuBar.add(menuFile);

		menuFile.add(iOpenFile);
		menuFile.add(iSaveCMS);
		menuFile.add(iSaveTBS);
		menuFile.add(iExit);
		iOpenFile.addActionListener(this);
		iSaveCMS.addActionListener(this);
		iSaveTBS.addActionListener(this);
		iExit.addActionListener(this);
		iSaveCMS.setEnabled(false);
		iSaveTBS.setEnabled(false);

		JMenu menuSettings = new JMenu("Ayarlar");
		menuSettings.setMnemonic(KeyEvent.VK_A);
		menuSettings.add(iLoadStores);
		iLoadStores.addActionListener(this);
		menuSettings.add(iSetProxy);
		iSetProxy.addActionListener(this);
		menuSettings.add(iTimeStamp);
		iTimeStamp.addActionListener(this);
		menuBar.add(menuSettings);

		JMenu menuProgs = new JMenu("Programlar");
		menuProgs.setMnemonic(KeyEvent.VK_P);
		menuProgs.add(iTrustedRoots);
		iTrustedRoots.addActionListener(this);
		menuProgs.add(iShowCert);
		iShowCert.addActionListener(this);
		menuProgs.add(iShowCRL);
		iShowCRL.addActionListener(this);
		menuBar.add(menuProgs);

		JMenu menuLog = new JMenu("Log işlemleri");
		menuLog.setMnemonic(KeyEvent.VK_L);
		menuLog.add(iSaveLog);
		iSaveLog.addActionListener(this);
        menuLog.add(iClearLog);
        iClearLog.addActionListener(this);
		menuBar.add(menuLog);

		return menuBar;
	}

	/**
	 * Precondition: a structure is loaded. The current signed data is wrapped in a content-info
	 * envelope and DER-encoded.
	 */
	public byte[] getCMS() throws Exception {
		C_SignedData signedData = CMSNode.getSignedData();
		C_Logger.doAssert(signedData != null);
		C_SignedDataContentInfo contentInfo = new C_SignedDataContentInfo(
				signedData);
		return contentInfo.encodeDER();
	}

	public void setCMS(byte[] cms) throws Exception {
		ByteArrayInputStream is = new ByteArrayInputStream(cms);
		setCMS(is);
	}

	/**
	 * The node is cleared before parsing, so a parse failure leaves it empty rather than holding
	 * the old data. The warning is shown, and the exception is still rethrown to the caller.
	 */
	public void setCMS(InputStream is) throws Exception {
		try {
			CMSNode.setSignedData(null);
			C_SignedData signedData = C_SignedData.getSignedData(is);
			CMSNode.setSignedData(signedData);
			CMSTree.updateUI();
		} catch (Exception e) {
			C_Logger.showWarning(C_Logger.getMessage(e));
            e.printStackTrace() ;
			throw e;
		}
	}

	public void setCMS(C_SignedData signedData) throws Exception {
		try {
			CMSNode.setSignedData(null);
			CMSNode.setSignedData(signedData);
			CMSTree.updateUI();
		} catch (Exception e) {
			C_Logger.showWarning(C_Logger.getMessage(e));
            e.printStackTrace() ;
			throw e;
		}
	}

	/**
	 * isBase64 reads from the stream, so that first stream is closed and the file reopened from
	 * the start. A Base64 file is decoded fully into memory; any other file is reopened raw. A
	 * missing file is only logged and leaves the menus as they were. Any other failure, including
	 * a parse error or setCMS rethrowing, falls back to setTBS, and both save items are enabled.
	 */
	public void setFile(File file) {
		if (file != null) {
			String path = file.getAbsolutePath();
			try {
				InputStream is = new FileInputStream(path);
				if (C_Util.isBase64((is))) {
					is.close();
					try (InputStream b64 = new FileInputStream(path)) {
						is  = new ByteArrayInputStream(
								C_Util.getBase64decoder().decodeBuffer(b64));
					}
				} else {
					is.close();
					is = new FileInputStream(path);
				}
				// The finally block closes the stream whether parsing succeeds or throws.
				try {
					setCMS(C_SignedData.getSignedData(is));
				} finally {
					is.close();
				}
				setStatusInfo("Imzali Dosya : " + path);
				iSaveCMS.setEnabled(true);
				iSaveTBS.setEnabled(true);
			} catch (FileNotFoundException fex) {
				C_Logger.error(fex);
			} catch (Exception exc) {
				// not a signed structure: treat the file as content to be signed
				setTBS(file);
				setStatusInfo("Imzasiz Dosya : " + path);
				iSaveCMS.setEnabled(true);
				iSaveTBS.setEnabled(true);
			}
		}
	}

	public void setStatusInfo(String status) {
		statusBar.setInfo(status);
	}

	/**
	 * Precondition: a structure is loaded. The encapsulated content is copied into memory and its
	 * content stream closed.
	 */
	public byte[] getTBS() throws Exception {
		C_SignedData signedData = CMSNode.getSignedData();
		C_Logger.doAssert(signedData != null);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		InputStream is = signedData.getContentIS();
		C_Util.fromIStoOS(is, baos, true);
		is.close();
		return baos.toByteArray();
	}

	public String getTBSStr() throws Exception {
		// new String(byte[]) and getBytes() in setTBS(String) both use the platform default
		// charset, so a round trip preserves text only under the same charset.
		return new String(getTBS());
	}

	public void setTBS(String tbs) {
		setTBS(tbs.getBytes());
	}

	/**
	 * Replaces the node with a fresh, unsigned structure around these bytes. Unlike setFile, this
	 * path does not enable the save menu items.
	 */
	public void setTBS(byte[] tbs) {
		CMSNode.setSignedData(null);
		CMSNode.setSignedData(new C_SignedData(
				new C_EncapsulatedContentInfo(tbs)));
		CMSTree.updateUI();
		setStatusInfo("Verilen İçerik ile İmza Yapısı Dolduruldu. İmzalama Yapılabilir.");
	}

	/**
	 * Same as the byte form, but the File itself goes to the encapsulated content instead of its
	 * bytes being read here.
	 */
	public void setTBS(File tbs) {
		CMSNode.setSignedData(null);
		CMSNode.setSignedData(new C_SignedData(
				new C_EncapsulatedContentInfo(tbs)));
		CMSTree.updateUI();
		setStatusInfo("Verilen İçerik ile İmza Yapısı Dolduruldu. İmzalama Yapılabilir.");
	}
}
