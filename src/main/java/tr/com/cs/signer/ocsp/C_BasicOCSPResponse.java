/*
 * Parses an RFC 6960 BasicOCSPResponse from a DER SEQUENCE of response data, signature algorithm,
 * signature bits and an optional [0] list of certificates, and rebuilds the same layout in
 * encodeDER. isSignatureValid calls getSigningCert to pick an embedded certificate with
 * OCSP-signing authority over every single response's issuer. It then checks that certificate's
 * validity and verifies the signature over the re-encoded response data. getProperties, toXML and
 * show render the parsed fields for display.
 */
package tr.com.cs.signer.ocsp;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.ByteArrayOutputStream;
import java.security.Signature;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;

import javax.swing.JDialog;
import javax.swing.JScrollPane;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import tr.com.cs.signer.attr.value.C_CertificateValues;
import tr.com.cs.signer.attr.value.C_CompleteCertificateRefs;
import tr.com.cs.signer.attr.value.C_CompleteRevocationRefs;
import tr.com.cs.signer.attr.value.C_RevocationValues;
import tr.com.cs.signer.cert.C_CertID;
import tr.com.cs.signer.cert.C_Certificate;
import tr.com.cs.signer.cert.C_KeyStore;
import tr.com.cs.signer.cms.C_AlgorithmIdentifier;
import tr.com.cs.signer.der.C_DEREncodable;
import tr.com.cs.signer.der.C_DERObject;
import tr.com.cs.signer.der.C_DERUtil;
import tr.com.cs.signer.der.T_BITSTRING;
import tr.com.cs.signer.swing.C_LogPanel;
import tr.com.cs.signer.swing.C_PnlProperties;
import tr.com.cs.signer.swing.I_Screen;
import tr.com.cs.signer.swing.comps.C_Button;
import tr.com.cs.signer.swing.comps.C_Panel;
import tr.com.cs.signer.util.C_Logger;
import tr.com.cs.signer.util.C_Pair;
import tr.com.cs.signer.util.C_Util;
import tr.com.cs.signer.util.I_Properties;

public class C_BasicOCSPResponse extends C_DEREncodable implements
		I_Properties, I_Screen {
	C_ResponseData tbsResponseData;
	C_AlgorithmIdentifier signatureAlgorithm;
	T_BITSTRING signature;
	Collection<C_Certificate> certs;

	/**
	 * Children are read by position, so the first three must be present in this order. certs stays
	 * null when there is no fourth child.
	 */
	public C_BasicOCSPResponse(C_DERObject derObject) throws Exception {
		C_Logger.doAssert(derObject.getTagno() == SEQUENCE);
		Iterator<C_DERObject> it = derObject.getChildrenIt();
		tbsResponseData = new C_ResponseData(it.next());
		signatureAlgorithm = new C_AlgorithmIdentifier(it.next());
		signature = ((T_BITSTRING) it.next().getValue());
		if (it.hasNext()) {
			C_DERObject obj = it.next();
			C_Logger.doAssert(obj.getTClass() == CONTEXT
					&& obj.getTagno() == 0);
			// The [0] wrapper holds one SEQUENCE whose children are the certificates.
			obj = obj.getChildrenIt().next(); // Sequence icindeki nesneyi al.

			certs = new LinkedList<C_Certificate>();
			for (C_DERObject x509obj : obj.getChildren())
				certs.add(new C_Certificate(x509obj));
		}
	}

	/**
	 * Builds a CertID for the given certificate with each response's own hash algorithm, so both
	 * sides are hashed alike before comparing. Returns the first matching response, or null.
	 */
	public C_SingleResponse containsThisCert(C_Certificate cert)
			throws Exception {
		Collection<C_SingleResponse> responses = tbsResponseData.getResponses();
		for (C_SingleResponse response : responses) {
			C_CertID respCertID = response.getCertID();
			if (respCertID.compareTo(new C_CertID(cert, respCertID
					.getHashAlgorithm())) == 0) {
				return response;
			}
		}
		return null;
	}

	public byte[] encodeDER() throws Exception {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		baos.write(this.tbsResponseData.encodeDER());
		baos.write(this.signatureAlgorithm.encodeDER());
		baos.write(this.signature.encodeDER());

		// SEQUENCE icindeki sertifikalari tag:0 (CONTEXT) altina alalim:
		if (this.certs != null) {
			ByteArrayOutputStream tmp = new ByteArrayOutputStream();
			for (C_Certificate cert : certs) {
				tmp.write(cert.encodeDER());
			}

			// A constructed [0] around a SEQUENCE mirrors the two layers the constructor unwraps.
			// When certs is null nothing is written, so a response parsed without certificates
			// re-encodes without them.
			baos.write(C_DERUtil.encode(CONTEXT, CONSTRUCTED, 0,
					TagWithSEQUENCE(tmp.toByteArray())));
		}

		// hazirlanan byte[] SEQUENCE ile birlikte tekrar TLV formatina getiriyoruz.
		return TagWithSEQUENCE(baos.toByteArray());
	}

	public Collection<C_Certificate> getCerts() {
		return certs;
	}

	/**
	 * Returns name/value pairs in a fixed order: the response data's own entries, then the
	 * algorithm name, the signature text and the XML rendering from xmlRep().
	 */
	public Collection<C_Pair<String, String>> getProperties() {
		Collection<C_Pair<String, String>> properties = new LinkedList<C_Pair<String, String>>();
		properties.addAll(tbsResponseData.getProperties());
		properties.add(new C_Pair<String, String>("İmza Algoritmasi",
				this.signatureAlgorithm.getName()));
		properties.add(new C_Pair<String, String>("İmza Degeri", this.signature
				.toString()));
		properties.add(new C_Pair<String, String>("XMLGosterim", xmlRep()));
		return properties;
	}

	public T_BITSTRING getSignature() {
		return signature;
	}

	public C_AlgorithmIdentifier getSignatureAlgorithm() {
		return signatureAlgorithm;
	}

	/**
	 * A certificate qualifies only if it has the OCSP-signing extension and, for every single
	 * response, the CertID's issuer name hash equals the hash of this certificate's issuer name
	 * under that CertID's algorithm. With an empty response list, the extension alone decides. The
	 * first qualifying certificate wins; if certs is null or none qualifies, an exception is
	 * thrown.
	 */
	public C_Certificate getSigningCert() throws Exception {
		if (this.certs != null)
			for (C_Certificate cert : this.certs) {
				// RFC 6960 4.2.2.2: the responder's certificate must be issued by the CA that issued
				// the certificates whose status is given, named by each CertID's issuer name hash.
				boolean delegated = cert.hasOCSPSignExtension();
				for (C_SingleResponse response : tbsResponseData.getResponses()) {
					C_CertID certID = response.getCertID();
					delegated = delegated && Arrays.equals(certID.getIssuerNameHash().getValue(), C_Util.computeDigest(
							certID.getHashAlgorithm().getName(), cert.getIssuer().encodeDER()));
				}
				if (delegated) {
					C_Logger
							.debug("OCSP Cevabi İçerisinde İmzalayan Sertifika Bilgisi Mevcut ve OCSP Imzalama Yetkisi Var.");
					return cert;
				}
			}
		throw new Exception(
				"OCSP Cevabi İçerisinde OCSP Imzalama Yetkisine Sahip İmzalayan Sertifika Bilgisi BULUNAMADI.");
	}

	public C_ResponseData getTbsResponseData() {
		return tbsResponseData;
	}

	public void isSignatureValid(Date forThisDate,
			C_CompleteCertificateRefs certRefs,
			C_CompleteRevocationRefs revRefs, C_CertificateValues certValues,
			C_RevocationValues revValues) throws Exception {
		C_Logger.debug("OCSP Imzasi Kontrol Ediliyor.");
		C_Certificate signingCert = this.getSigningCert();
		C_Logger
				.debug("OCSP Imzalayan Sertifikanin Gecerliligi Kontrol Ediliyor. OCSP Imzalayan Sertifika : "
						+ signingCert.getSubjectName());
		// The signing certificate is validated at the response's producedAt time, using the
		// supplied references and values.
		C_Logger.doAssert(signingCert.validateForVerify(tbsResponseData
				.getProducedAt().getValue(), certRefs, revRefs, certValues,
				revValues) == VALID);
		// The algorithm name goes straight to the JCA, so getName must return a name that
		// Signature.getInstance accepts, or this throws.
		Signature signer = Signature.getInstance(signatureAlgorithm.getName());
		signer.initVerify(signingCert.getPublicKey());
		// Verification covers the re-encoded response data, so tbsResponseData.encodeDER must
		// reproduce the signed bytes exactly for a genuine response to verify.
		signer.update(tbsResponseData.encodeDER());
		boolean verify = false;
		// An exception from verify, such as malformed signature bytes, is logged and rethrown as a
		// plain failure. A false result also throws, so returning normally means the signature
		// verified.
		try {
			verify = signer.verify(signature.toByteArray());
		} catch (Exception ex) {
			C_Logger
					.error("OCSP İmzasının matematiksel doğrulaması HATALI! OCSP Imzalayan Sertifika : "
							+ signingCert.getSubjectName());
			throw new Exception(
					"OCSP İmzası DOĞRULANAMADI! OCSP Imzalayan Sertifika : "
							+ signingCert.getSubjectName());
		}
		if (verify)
			C_Logger.debug("OCSP İmzası DOGRU.");
		else
			throw new Exception("OCSP İmzası DOĞRULANAMADI.");
	}

	/**
	 * The dialog is modal, so setVisible at the end blocks until it is disposed by the exit button
	 * or by closing it.
	 */
	public void show() {
		final C_Button validate = new C_Button("İmzasını Kontrol Et");
		final C_Button exit = new C_Button("Çıkış");
		final JDialog dlgOCSP = new JDialog();
		dlgOCSP.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		dlgOCSP.setLayout(new BorderLayout());
		dlgOCSP.setModal(true);
		dlgOCSP
				.setSize(new Dimension((int) (I_Screen.screenSize.width * 0.5),
						(int) (I_Screen.screenSize.height * 0.7)));
		final C_PnlProperties certProperties = new C_PnlProperties("OCSP : "
				+ this.getTbsResponseData().getProducedAt(), this
				.getProperties());
		JScrollPane propScrollPane = new JScrollPane(certProperties);
		propScrollPane.getViewport().setViewPosition(new Point(0, 0));

		dlgOCSP.add(propScrollPane);

		C_Panel spanel = new C_Panel(new FlowLayout(FlowLayout.CENTER));
		spanel.add(validate);
		spanel.add(exit);
		dlgOCSP.add(spanel, BorderLayout.SOUTH);
		C_KeyStore.placeToCenter(dlgOCSP);
		dlgOCSP.setTitle("OCSP Görüntüleme");
		exit.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				dlgOCSP.dispose();
			}
		});

		validate.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Swaps in a fresh log panel so the popup shows only this check's messages, then
				// restores the previous panel. The check runs with the current date and no
				// reference data.
				C_LogPanel logPanel = C_Logger.getLogPanel();
				C_Logger.setLogPanel(new C_LogPanel());
				try {
					isSignatureValid(new Date(), null, null, null, null);
				} catch (Exception e1) {
					C_Logger.error(e1.getMessage());
					C_Logger.showInfo(e1.getMessage());
				}
				C_Logger.showLogPanel(null, "OCSP Gecerlilik Log");
				C_Logger.setLogPanel(logPanel);
			}
		});
		dlgOCSP.setVisible(true);
	}

	public String toString() {
		return this.tbsResponseData.toString();
	}

	/**
	 * Appends the response data, the algorithm, the signature text and each embedded certificate
	 * under one element.
	 */
	public void toXML(Node parentXML) {
		Element thisXML = createThisXML(parentXML);
		tbsResponseData.toXML(thisXML);
		signatureAlgorithm.toXML(thisXML);
		C_Util.createChild(thisXML, "signature").setTextContent(
				this.signature.toString());
		if (this.certs != null) {
			for (C_Certificate cert : this.certs)
				cert.toXML(thisXML);
		}
	}

}
