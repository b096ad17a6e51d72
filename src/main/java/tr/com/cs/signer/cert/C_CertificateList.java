/*
 * Parses, re-encodes, verifies and displays a certificate revocation list (SİL) read from a DER
 * SEQUENCE of three parts: the to-be-signed list, the signature algorithm and the signature bits.
 * The constructor asserts that a CRL number extension is present. Signature checking first finds
 * the issuer certificate in the certificate store, by authority key identifier or else by issuer
 * name, with caller-supplied certificate values as a fallback. It then verifies the re-encoded TBS
 * bytes with java.security.Signature. downloadViaHttp chains parsing and verification, and show
 * offers the same check behind a dialog button.
 */
package tr.com.cs.signer.cert;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLConnection;
import java.security.Signature;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;

import javax.swing.JDialog;
import javax.swing.JScrollPane;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import tr.com.cs.signer.attr.value.C_CertificateValues;
import tr.com.cs.signer.cert.ext.T_AuthorityKeyIdentifier;
import tr.com.cs.signer.cert.ext.T_CRLNumber;
import tr.com.cs.signer.cert.ext.T_Extension;
import tr.com.cs.signer.cms.C_AlgorithmIdentifier;
import tr.com.cs.signer.cms.C_Name;
import tr.com.cs.signer.der.C_DEREncodable;
import tr.com.cs.signer.der.C_DERObject;
import tr.com.cs.signer.der.T_BITSTRING;
import tr.com.cs.signer.der.T_INTEGER;
import tr.com.cs.signer.der.T_TIME;
import tr.com.cs.signer.swing.C_LogPanel;
import tr.com.cs.signer.swing.C_PnlProperties;
import tr.com.cs.signer.swing.comps.C_Button;
import tr.com.cs.signer.swing.comps.C_Panel;
import tr.com.cs.signer.util.C_Logger;
import tr.com.cs.signer.util.C_Pair;
import tr.com.cs.signer.util.C_Util;
import tr.com.cs.signer.util.I_Properties;

public class C_CertificateList extends C_DEREncodable implements I_Properties {
    C_AlgorithmIdentifier signatureAlgorithm;
    T_BITSTRING signatureValue;
    C_TBSCertList tbsCertList;

    /**
     * Downloads a DER-encoded list, parses it and verifies it with no extra certificate values, so
     * the issuer must be found in the certificate store; any parse or verification failure is
     * logged and rethrown.
     */
    public static C_CertificateList downloadViaHttp(String httpAddress) throws Exception {
        incTabSpace();
        URLConnection connection = C_Util.getURLConnection(httpAddress);
        // Both timeouts reuse the ocsp.request.timeout property, in milliseconds as URLConnection
        // expects, and fall back to the connection's current value when the property is absent; a
        // non-numeric value throws NumberFormatException before the download starts.
        connection.setConnectTimeout(Integer.parseInt(C_Properties.getProperty("ocsp.request.timeout", String.valueOf(connection.getConnectTimeout()))));
        connection.setReadTimeout(Integer.parseInt(C_Properties.getProperty("ocsp.request.timeout", String.valueOf(connection.getReadTimeout()))));
        InputStream is = connection.getInputStream();
        try {
            C_Logger.debug("SIL Listesi Siteden Indirildi...Kontrol Ediliyor.");
            C_CertificateList certificateList = new C_CertificateList(new C_DERObject(is));
            // The boolean is not checked because isSignatureValid throws instead of returning
            // false.
            certificateList.isSignatureValid(null);
            return certificateList;
        } catch (Exception e) {
            C_Logger.error(C_Logger.getMessage(e));
            throw e;
        } finally {
            // Runs on success and on failure, so the stream is closed and the indent added by
            // incTabSpace is undone either way.
            C_Util.close(is);
            decTabSpace();
        }

    }

    /**
     * Children are read in fixed order: TBS list, algorithm, signature; the third child's value is
     * cast to T_BITSTRING, so any other type throws ClassCastException.
     */
    public C_CertificateList(C_DERObject derObject) throws Exception {
        C_Logger.doAssert(derObject.getTagno() == SEQUENCE);
        C_Logger.doAssert(derObject.getChildren().size() == 3);
        Iterator<C_DERObject> it = derObject.getChildrenIt();
        tbsCertList = new C_TBSCertList(it.next());
        signatureAlgorithm = new C_AlgorithmIdentifier(it.next());
        signatureValue = (T_BITSTRING) it.next().getValue();
        C_Logger.debug("SİL '" + T_Extension.namesGet(T_Extension.CECRLNumber) + "' Uzantısını İçeriyor mu?.");
        // Asserts the CRL number extension is present; getCRLNumber reads the same extension.
        C_Logger.doAssert(getCRLNumber() != null);
    }

    @Override
    public byte[] encodeDER() throws Exception {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        baos.write(tbsCertList.encodeDER());
        baos.write(signatureAlgorithm.encodeDER());
        baos.write(signatureValue.encodeDER());
        return TagWithSEQUENCE(baos.toByteArray());
    }

    /**
     * Yields null when the TBS list lacks the extension; getIssuerCert uses that null to switch to
     * lookup by issuer name.
     */
    public T_AuthorityKeyIdentifier getAuthorityKeyIdentifier() {
        return  (T_AuthorityKeyIdentifier) tbsCertList.getExtension(T_Extension.CEAuthorityKeyIdentifier);

    }

    public T_CRLNumber getCRLNumber() {
        return (T_CRLNumber) tbsCertList.getExtension(T_Extension.CECRLNumber);
    }

    public C_Name getIssuer() {
        return tbsCertList.issuer;
    }

    /**
     * SILi Imzalayan Sertifikayi Sertifika Deposunda bulmaya calisir.
     *
     * @param certValues C_Certs
     * @return C_Certificate
     * @throws Exception
     */
    public C_Certificate getIssuerCert(C_CertificateValues certValues) throws Exception {
        C_Certificate crlIssuerCert = null;
        C_Logger.debug("SİL '" + T_Extension.namesGet(T_Extension.CEAuthorityKeyIdentifier) + "' Uzantısını İçeriyor mu?.");
        // Lookup by key identifier is preferred; the issuer name is used only when the extension
        // is absent.
        if (getAuthorityKeyIdentifier() != null) {
            C_Logger.info("SİL '" + T_Extension.namesGet(T_Extension.CEAuthorityKeyIdentifier) + "' Uzantısını İçeriyor.");
            C_Logger.debug("SİL 'i Imzalayan Sertifikayi Bu Uzanti Ile Bulacagiz.");
            crlIssuerCert = C_CertStore.getInstance().getIssuerCert(getAuthorityKeyIdentifier().getKeyIdentifier());
        } else {
            C_Logger.info("SİL '" + T_Extension.namesGet(T_Extension.CEAuthorityKeyIdentifier) + "' Uzantısı MEVCUT Degil.");
            C_Logger.debug("SİL 'i Imzalayan Sertifikayi Isim (Subject Key) Ile Bulacagiz.");
            crlIssuerCert = C_CertStore.getInstance().getCertBySubject(tbsCertList.getIssuer());
        }

        // The supplied certificate values are searched only when the store has no match, comparing
        // subject to issuer with compareTo == 0; the first match wins, and with null values or no
        // match an exception is thrown.
        if (crlIssuerCert == null) {
            if (certValues != null) {
                for (C_Certificate issuer : certValues.getCertValues()) {
                    if (issuer.getSubject().compareTo(this.tbsCertList.getIssuer()) == 0) {
                        return issuer;
                    }
                }
            }
            C_Logger.error("SİL'i İmzalayan Sertifika Sistemde Yüklü Değil!...SİL Dikkate Alınmayacak");
            throw new Exception("SİL'i İmzalayan Sertifika Sistemde Yüklü Değil!...SİL Dikkate Alınmayacak");
        }
        C_Logger.debug("SİL İmzalayan Sertifika : " + crlIssuerCert.getSubjectName());
        return crlIssuerCert;
    }

    public T_TIME getNextPublishDate() {
        return tbsCertList.nextUpdate;
    }

    /**
     * Zero when the TBS list holds no revoked-certificates collection (null).
     */
    public int getNumberOfRevokedCerts() {
        if (tbsCertList.revokedCertificates != null) {
            return tbsCertList.revokedCertificates.size();
        }
        return 0;
    }

    @Override
    public Collection<C_Pair<String, String>> getProperties() {
        Collection<C_Pair<String, String>> properties = new LinkedList<C_Pair<String, String>>();
        properties.addAll(tbsCertList.getProperties());
        properties.add(new C_Pair<String, String>("İmza Algoritması", signatureAlgorithm.getName()));
        properties.add(new C_Pair<String, String>("İmza Değeri", "[" + C_Util.getBase64encoder().encode(signatureValue.toByteArray()) + "]"));
        properties.add(new C_Pair<String, String>("XML Gosterim", xmlRep()));
        return properties;
    }

    public T_TIME getPublishDate() {
        return tbsCertList.thisUpdate;
    }

    public C_TBSCertList getTbsCertList() {
        return tbsCertList;
    }

    public C_RevokedCertificate isRevoked(T_INTEGER serialNumber) {
        return tbsCertList.isRevoked(serialNumber);
    }

    /**
     * Returns true or throws: a missing issuer, an unknown algorithm and a bad signature all end
     * in an exception. The TBS part is re-encoded, not kept from parsing, so verification passes
     * only if that encoding reproduces the signed bytes exactly. After the cryptographic check, it
     * also asserts that the issuer certificate is valid at the list's thisUpdate time.
     */
    public boolean isSignatureValid(C_CertificateValues certValues) throws Exception {
        try {
            incTabSpace();
            C_Logger.info("SİL İmzası Kontrol Ediliyor.");
            C_Certificate issuerCert = getIssuerCert(certValues);
            byte[] tbsCertificateDER = tbsCertList.encodeDER();
            // The identifier's string form is passed as the algorithm name; a provider that does
            // not recognise it throws NoSuchAlgorithmException.
            Signature signature = Signature.getInstance(signatureAlgorithm.getIdentifier().toString());
            signature.initVerify(issuerCert.getPublicKey());
            signature.update(tbsCertificateDER);
            boolean vResult = signature.verify(signatureValue.toByteArray());
            if (!vResult) {
                throw new Exception("SİL İmzası HATALI.");
            }
            C_Logger.doAssert(issuerCert.isValidAt(getPublishDate().getValue()));
            C_Logger.info("SİL İmzası DOĞRU.");
            return true;
        } finally {
            // Balances incTabSpace even when verification throws.
            decTabSpace();
        }
    }

    /**
     * Returns a message in both cases, the written path on success or the exception text on
     * failure, so callers never receive an exception; the file name is made unique by the current
     * millisecond time.
     */
    public String saveToFile() {
        try {
            File file = new File("c:\\CRL_" + System.currentTimeMillis() + ".crl");
            OutputStream fos = new FileOutputStream(file);
            try {
                fos.write(encodeDER());
            } finally {
                // Closes the stream even when encoding or writing fails.
                fos.close();
            }
            return "SIL " + file.getAbsolutePath() + " Dosyaya Yazıldı.";
        } catch (Exception e) {
            return C_Logger.getMessage(e);
        }
    }

    /**
     * Builds a modal dialog at half the screen width and 70% of its height, listing getProperties
     * under the issuer's common name.
     */
    public void show() {
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        final C_Button validate = new C_Button("Geçerli?");
        final C_Button exit = new C_Button("Çıkış");
        final JDialog dlgCertList = new JDialog();
        dlgCertList.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        dlgCertList.setLayout(new BorderLayout());
        dlgCertList.setModal(true);
        dlgCertList.setSize(new Dimension((int) (screenSize.width * 0.5), (int) (screenSize.height * 0.7)));
        C_PnlProperties crlProperties = new C_PnlProperties(getIssuer().commonName(), getProperties());
        JScrollPane propScrollPane = new JScrollPane(crlProperties);
        propScrollPane.getViewport().setViewPosition(new Point(0, 0));
        dlgCertList.add(propScrollPane);
        C_Panel spanel = new C_Panel(new FlowLayout(FlowLayout.CENTER));
        spanel.add(validate);
        spanel.add(exit);
        dlgCertList.add(spanel, BorderLayout.SOUTH);
        C_KeyStore.placeToCenter(dlgCertList);
        dlgCertList.setTitle("SİL Görüntüleme");
        exit.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                dlgCertList.dispose();
            }
        });

        validate.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                // The current log panel is saved, a fresh one collects only this check's messages,
                // and the saved one is restored on both the success and the failure path.
                C_LogPanel logPanel = C_Logger.getLogPanel();
                try {
                    C_Logger.setLogPanel(new C_LogPanel());
                    C_Logger.showInfo("SİL Durumu : " + isSignatureValid(null));
                    C_Logger.showLogPanel(null, "SIL Gecerlilik Log");
                    C_Logger.setLogPanel(logPanel);
                } catch (Exception e1) {
                    C_Logger.setLogPanel(logPanel);
                    C_Logger.error(e1);
                }
            }
        });
        // Must come last: the dialog is modal, so this call blocks until it is disposed, and the
        // listeners have to be attached before it.
        dlgCertList.setVisible(true);

    }

    @Override
    public String toString() {
        return "SİL -> Yayınlayan : " + getIssuer().commonName() + " -  Yayın Tarihi : " + getPublishDate().toString();
    }

    @Override
    public void toXML(Node parentXML) {
        // Child order mirrors the DER order; the signature is written as its bit string's toString
        // text.
        Element thisXML = createThisXML(parentXML);
        tbsCertList.toXML(thisXML);
        signatureAlgorithm.toXML(thisXML);
        C_Util.createChild(thisXML, "İmzaDeğeri").setTextContent(signatureValue.toString());
    }
}
