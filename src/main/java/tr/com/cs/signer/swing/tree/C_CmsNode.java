/*
 * Root tree node for one CMS signed-data structure: it holds the C_SignedData and rebuilds three
 * children (content, certificates, signers) whenever setSignedData is called. openCMS reads a file
 * into it, while sign and addCertToCms change the signed data and then append matching child
 * nodes. saveCMS and saveContent write it back out. Signing and adding certificates need signed
 * data loaded first, since testSignedData throws otherwise. addSignerToTree, refresh and closeCMS
 * use the panel supplied by setParent, so that call must come first.
 */
package tr.com.cs.signer.swing.tree;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;

import javax.swing.JFileChooser;

import tr.com.cs.signer.attr.type.T_Attribute;
import tr.com.cs.signer.attr.type.T_EmptyAttr;
import tr.com.cs.signer.cert.C_CertUtil;
import tr.com.cs.signer.cert.C_Certificate;
import tr.com.cs.signer.cert.C_CertificateList;
import tr.com.cs.signer.cert.C_KeyStore;
import tr.com.cs.signer.cert.C_Properties;
import tr.com.cs.signer.cms.C_AlgorithmIdentifier;
import tr.com.cs.signer.cms.C_SignedData;
import tr.com.cs.signer.cms.C_SignedDataContentInfo;
import tr.com.cs.signer.cms.C_SignerInfo;
import tr.com.cs.signer.cms.C_Verifier;
import tr.com.cs.signer.swing.C_CMSPanel;
import tr.com.cs.signer.util.C_Logger;
import tr.com.cs.signer.util.C_Pair;
import tr.com.cs.signer.util.C_Util;

public class C_CmsNode extends C_Node {

	/**
	 * Replaced on every setSignedData call, so any outside reference to the old certificates node
	 * goes stale after a file is opened or closed.
	 */
	private C_Node certsNode;

	private C_ContentNode contentNode;

	private C_SignedData signedData;

	private C_SignerNodes signersNode;

	/**
	 * Null until setParent is called: addSignerToTree and refresh would throw before then, and
	 * closeCMS catches that and returns false.
	 */
	C_CMSPanel tabCMS;

	public C_CmsNode() {
		super("İmza Yapısı(CMS)");
		// Builds the placeholder children, so the tree shows its three branches before any file is
		// opened.
		setSignedData(null);
	}

	/**
	 * Add Certificate to CMS ..
	 */
	public void addCertToCms() {
		InputStream fis = null;
		try {
			// Throws before the chooser opens when no signed data is loaded; the catch below only
			// logs it.
			testSignedData();
			JFileChooser chooser = new JFileChooser();
			// Starts in the certs.location property folder, falling back to the user's home
			// directory.
			chooser.setCurrentDirectory(new File(C_Properties.getProperty(
					"certs.location", System.getProperty("user.home"))));
			chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);

			int returnVal = chooser.showOpenDialog(null);
			if (returnVal != JFileChooser.APPROVE_OPTION) {
				return;
			}
			File selectedFile = chooser.getSelectedFile();

			fis = new FileInputStream(selectedFile.getAbsolutePath());

			C_Certificate certificate = C_CertUtil.readFromIS(fis);

			// The finally block closes the stream again; that call covers the path where
			// readFromIS throws before this line.
			fis.close();

			// ----> cert yi cmse ekleyip agaca ekler
			if (getSignedData().addCertificate(certificate,
					new Date(System.currentTimeMillis()))) {
				// A tree node is added only when addCertificate returns true, which keeps the tree
				// in step with the certificates actually stored.
				addCertToTree(certificate);
			}

		} catch (Exception e) {
			C_Logger.error(e);
		} finally {
			C_Util.close(fis);
		}
	}

	/**
	 * Cert nesnesini ekrana basar
	 * 
	 * @param cert ..
	 */
	public void addCertToTree(C_Certificate cert) {
		certsNode.add(new C_CertValueNode(cert));
	}

	/**
	 * İmzayı ekrana basar, imzacı imzacılar düğümünün ilk sırasına ekleniyor
	 * 
	 * @param signerInfo ..
	 */
	public void addSignerToTree(C_SignerInfo signerInfo) {
		// ----> imza ekrana basılıyor
		C_SignerNode signerNode = new C_SignerNode(signerInfo, this);
		// Inserting through the model at index 0, rather than calling add, notifies the tree view
		// and puts the newest signer first.
		tabCMS.getModel().insertNodeInto(signerNode, getSignersNode(), 0);
	}

	public boolean closeCMS() {
		// Clearing the data rebuilds the empty placeholder children before the right pane is
		// cleared.
		setSignedData(null);
		try {
			tabCMS.setRightPane(null);
		} catch (Exception e) {
			C_Logger.error(e.getMessage());
			return false;
		}
		return true;
	}

	public C_Node getCertsNode() {
		return certsNode;
	}

	public C_ContentNode getContentNode() {
		return contentNode;
	}

	public void setParent(C_CMSPanel tabCMS) {
		this.tabCMS = tabCMS;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see tr.com.cs.signer.util.I_Properties#getProperties()
	 */
	@Override
	public Collection<C_Pair<String, String>> getProperties() {
		// Rows come in a fixed order: version, one row per digest algorithm, content type,
		// certificates, CRLs, then signers. With no data loaded the list is empty.
		Collection<C_Pair<String, String>> properties = new LinkedList<C_Pair<String, String>>();
		if (signedData != null) {
			properties.add(new C_Pair<String, String>("Versiyon", signedData
					.getVersion().toString()));
			Iterator<C_AlgorithmIdentifier> itr = signedData
					.getDigestAlgorithms().iterator();
			while (itr.hasNext()) {
				properties.add(new C_Pair<String, String>("Özet Algoritma",
						itr.next().getName()));
			}

			properties.add(new C_Pair<String, String>("İçerik Tipi",
					signedData.getEncapContentInfo()
							.getContentType().toString()));

			if (signedData.getCertificates() != null) {
				Collection<C_Certificate> certs = signedData.getCertificates();
				for (C_Certificate cert : certs) {
					properties.add(new C_Pair<String, String>("Sertifika",
							cert.getSubjectName()));
				}
			}

			if (signedData.getCrls() != null) {
				Collection<C_CertificateList> crls = signedData.getCrls();
				for (C_CertificateList crl : crls) {
					properties.add(new C_Pair<String, String>("SİL", crl
							.toString()));
				}
			}
			if (signedData.getSignerInfos() != null) {
				Iterator<C_SignerInfo> itr1 = signedData.getSignerInfos()
						.iterator();
				while (itr1.hasNext()) {
					C_SignerInfo signerInfo = itr1.next();
					// When a signer's signing certificate can't be read, that signer gets an error
					// row with the exception message and the other signers are still listed.
					try {
						properties.add(new C_Pair<String, String>("İmzacı",
								signerInfo.getSigningCert().getSubjectName()));
					} catch (Exception e) {
						properties.add(new C_Pair<String, String>(
								"(HATA)İmzacı", e.getMessage()));
					}
				}
			}
		}
		return properties;
	}

	public C_SignedData getSignedData() {
		return signedData;
	}

	public void setSignedData(C_SignedData signedData) {
		this.signedData = signedData;
		// All children are dropped first, so each call rebuilds content, certificates and signers,
		// in that order.
		removeAllChildren();
		if (signedData == null) {
			add(setContentNode(new C_ContentNode(null)));
			add(setCertsNode(new C_Node("Sertifikalar")));
			add(signersNode = new C_SignerNodes(null, null));

			// With no data, content and certificates are disabled so they read as unavailable. The
			// signers node stays enabled: its "İmzala" tells that a file must be opened first.
			getContentNode().setEnabled(false);
			getCertsNode().setEnabled(false);
		} else {
			add(setContentNode(new C_ContentNode(signedData
					.getEncapContentInfo())));
			C_Node certsNode = new C_Node("Sertifikalar");
			// A null certificate collection leaves the Sertifikalar node empty.
			if (signedData.getCertificates() != null) {
				for (C_Certificate cert : signedData.getCertificates()) {
					certsNode.add(new C_CertValueNode(cert));
				}
			}
			add(setCertsNode(certsNode));
			add(signersNode = new C_SignerNodes(signedData.getSignerInfos(),
					this));

			// Re-enables nodes that an earlier empty state disabled; the content node's enabled
			// state is not set here.
			getCertsNode().setEnabled(true);
			signersNode.setEnabled(true);

		}
	}

	/**
	 * @return the signersNode
	 */
	public C_SignerNodes getSignersNode() {
		return signersNode;
	}

	public void openCMS(String cmsFileName) {
		try {
			// If reading fails, the error is only logged and the current signed data and children
			// stay unchanged.
			setSignedData(C_Verifier.readCMS(cmsFileName));
		} catch (Exception e) {
			C_Logger.error(e);
		}
	}

	public void refresh() {
		tabCMS.refresh();
	}

	public void saveCMS(String contentFile) {
		// Writes the signed data wrapped in a ContentInfo as DER; try-with-resources closes the
		// file, and any failure is logged rather than rethrown.
		try (OutputStream os = new FileOutputStream(contentFile)) {
			C_SignedDataContentInfo contentInfo = new C_SignedDataContentInfo(
					getSignedData());
			contentInfo.writeDEREncoded(os);
		} catch (Exception e) {
			C_Logger.error(e.getMessage());
		}
	}

	public void saveContent(String contentFile) {
		try (OutputStream os = new FileOutputStream(contentFile)) {
			// Copies the encapsulated content stream into the file; failures, including no data
			// being loaded, are only logged.
			C_Util.fromIStoOS(getSignedData().getContentIS(), os, true);
		} catch (Exception e) {
			C_Logger.error(e.getMessage());
		}
	}

	/**
	 * @param certsNode
	 *            the certsNode to set
	 */
	public C_Node setCertsNode(C_Node certsNode) {
		// Both setters return their argument so they can be nested inside add(...) in
		// setSignedData.
		this.certsNode = certsNode;
		return certsNode;
	}

	public C_ContentNode setContentNode(C_ContentNode contentNode) {
		this.contentNode = contentNode;
		return contentNode;
	}

	/**
	 * imza atar ve ekrana basar
	 * 
	 * @param withTS ..
	 * @return ..
	 */
	public String sign(boolean withTS) {

		KeyStore keyStore = null;
		try {

			testSignedData();
			// Get signing cert and key
			C_Pair<C_Certificate, PrivateKey> ckPair = new C_Pair<C_Certificate, PrivateKey>();
			// Fills ckPair with the certificate (first) and private key (second), and returns the
			// key store whose provider is handed to the signing call.
			keyStore = C_KeyStore.getCertAndKey(ckPair);

			Collection<T_Attribute> attrs = new LinkedList<T_Attribute>();
			// With withTS, an empty signature time-stamp token attribute is requested; without it,
			// attrs stays empty.
			if (withTS) {
				// signature time-stamp attribute OID
				attrs.add(new T_EmptyAttr(T_Attribute.ETSSignatureTimeStampToken));
			}
			C_Pair<Boolean, C_SignerInfo> signP = getSignedData().sign(
					keyStore.getProvider(), ckPair.first, ckPair.second, attrs);
			// Only on success are the new signer and its certificate added to the tree.
			if (signP.first == Boolean.TRUE) {
				addSignerToTree(signP.second);
				addCertToTree(ckPair.first);
				return "İmza İşlemi Başarıyla Sonuçlandı.";
			}
			C_Logger.showInfo("Imza Atilamadi!...Loga Bakiniz.");
			return "Log Kontrol Ediniz.";
		} catch (Exception e) {
			// Any failure, including no file being open, shows a warning and returns the message
			// as the status text instead of throwing.
			C_Logger.showWarning(e.getMessage());
			return C_Logger.getMessage(e);
		}

	}

	public void testSignedData() throws Exception {
		if (getSignedData() == null) {
			throw new Exception(
					"Öncelikle İmzalı veya İmzalanacak Dosya Açmalısınız.");
		}
	}

}
