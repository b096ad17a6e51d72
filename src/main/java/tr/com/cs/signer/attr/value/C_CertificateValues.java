package tr.com.cs.signer.attr.value;

import java.io.ByteArrayOutputStream;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import tr.com.cs.signer.cert.C_CertStore;
import tr.com.cs.signer.cert.C_Certificate;
import tr.com.cs.signer.cert.C_OtherCertID;
import tr.com.cs.signer.der.C_DEREncodable;
import tr.com.cs.signer.der.C_DERObject;
import tr.com.cs.signer.util.C_Logger;

/**
 *
 * CertificateValues ::= SEQUENCE OF Certificate
 *
 * 1 sertifika ile kimlestirilen (olusturan) bir sertifikanin Issuer ile ayni
 * ise ozsertifikadir. Ozsertifikanin sertifikasyon yolu kendisidir.
 *
 * 1 sertifikanin Issuer'i bir baska sertifikanin Subject'i ise, bir ust
 * sertifikaya (Issuer sertifika) cikilabilir demektir. Bir ust sertifikadan
 * (olusturdugu/basimladigi sertifikalardan herbiri) asagiya git Subject =
 * Issuer olan ilk sertifikaya kadar. Bu sertifikanin kendisi ise kok
 * sertifikadir (CA sertifika).
 *
 */
public class C_CertificateValues extends C_DEREncodable {

	// Sertifika Degerleri Buradadir...
	private Collection<C_Certificate> certificateValues = new LinkedList<C_Certificate>();

	public C_CertificateValues() {
		super();
	}

	/**
	 * DER nesnesinden olusturur.
	 *
	 * @param derObject
	 * @throws Exception
	 */
	public C_CertificateValues(C_DERObject derObject) throws Exception {
		super();
		// Tag 16 is the DER SEQUENCE tag. Each child is parsed as one certificate, in encoded
		// order.
		C_Logger.doAssert(derObject.getTagno() == SEQUENCE);
		for (C_DERObject der : derObject.getChildren()) {
			certificateValues.add(new C_Certificate(der));
		}
	}

	/**
	 * Bir sertifika icin bulunan bu sertifikaya kadar uzanan sertifikasyon yolunu
	 * verir. Sertifikanin kendisi haric...
	 *
	 * @param signingCertificate
	 *            kok olmayan sertifika olmalidir...
	 * @throws Exception
	 */
	public C_CertificateValues(C_Certificate signingCertificate) throws Exception {
		super();
		// A root is its own whole path, so nothing would be left once the certificate itself is
		// dropped. Roots are refused outright.
		if (signingCertificate.isRoot()) {
			throw new Exception(signingCertificate.getSubjectName()
					+ " Sertifikas\u0131 Bir K\u00d6K Sertifikad\u0131r!");
		}
		// Sertifika Yolu Yaratilir... Eger bir problem cikarsa ORtada (APEX veya kokte koptuk
		// demektir.)
		List<C_Certificate> certPath = new LinkedList<C_Certificate>();
		signingCertificate.getCertPath(certPath);
		// The last entry of the filled path must be a root, otherwise the chain broke part way. An
		// empty path throws IndexOutOfBoundsException here.
		C_Certificate root = certPath.get(certPath.size() - 1);
		if (!root.isRoot()) {
			throw new Exception(signingCertificate.getSubjectName()
					+ " Sertifikas\u0131n\u0131n Sertifikasyon Yolu Olu\u015fturulamad\u0131.");
		}
		// Only the signing certificate is skipped, matched by compareTo. The root at the end of
		// the path is kept, and path order is kept.
		for (C_Certificate cert : certPath) {
			if (cert.compareTo(signingCertificate) == 0) {
				// Sertifikanin kendisi...
				continue;
			}
			certificateValues.add(cert);
			C_Logger.debug(cert.getSubjectName() + " \u0130\u00e7in Sertifika De\u011feri Eklendi.");
		}
	}

	/**
	 * CompleteCertificateRefs'den uretiliyor... Referanslardaki sertifika
	 * certstore'da yok ise hata verir.
	 *
	 * @param completeCertificateRefs
	 */
	public C_CertificateValues(C_CompleteCertificateRefs completeCertificateRefs) throws Exception {
		super();
		Collection<C_OtherCertID> certificateRefs = completeCertificateRefs.getCertificateRefs();
		// Values come out in the order of the references, one per reference, with no duplicate
		// check. Each one must already be in C_CertStore under its issuer-serial.
		for (C_OtherCertID certificateRef : certificateRefs) {
			C_Certificate certificate = C_CertStore.getInstance().getCertificate(certificateRef.getIssuerSerial());
			C_Logger.doAssert(certificate != null, certificateRef.toString() + " Sertifikalar Icerisinde Bulunamadi.");
			certificateValues.add(certificate);
			C_Logger.debug(certificate.getSubjectName() + " \u0130\u00e7in Sertifika De\u011feri Eklendi.");
		}
	}

	@Override
	public byte[] encodeDER() throws Exception {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// Certificates are written back to back in collection order inside one SEQUENCE. An empty
		// collection gives empty content.
		for (C_Certificate cert : certificateValues) {
			baos.write(cert.encodeDER());
		}
		return TagWithSEQUENCE(baos.toByteArray());
	}

	/**
	 * @return the certificateValues
	 */
	public Collection<C_Certificate> getCertValues() {
		// This is the live collection, so changes made through it show up in encodeDER and toXML.
		return certificateValues;
	}

	public C_Certificate getCertificate(C_OtherCertID certRef) throws Exception {
		// Matches on issuer-serial only and returns the first hit. No match throws rather than
		// returning null.
		for (C_Certificate cert : certificateValues) {
			if (certRef.getIssuerSerial().compareTo(cert.getIssuerSerial()) == 0) {
				return cert;
			}
		}
		throw new Exception(certRef.toString() + " \u0130\u00e7in Sertifika De\u011feri BULUNAMADI.");
	}

	/**
	 * Bir ust sertifikayi bul...
	 *
	 * @param cert
	 * @return
	 * @throws Exception
	 */
	public C_Certificate getIssuerCertFor(C_Certificate cert) throws Exception {
		// Once ayni degerler arasinda arama yap
		for (C_Certificate issuer : certificateValues) {
			// Lookup order is these values by subject equal to the issuer name, then trusted roots
			// keyed by issuer name, then the general store. The first subject match wins and keys
			// are not compared.
			if (issuer.getSubject().compareTo(cert.getIssuer()) == 0) {
				return issuer;
			}
		}
		C_Logger.debug(cert.getSubjectName() + " Ust Sertifikasi Sertifika Degerleri Icerisinde Bulunamadi...(Not : Sertifika Degerleri Kok Sertifikalari Icermez...)");
		C_Logger.debug("Guvenilir Kok Sertifikalar Icerisinde Araniyor.");
		C_Certificate issuerCert = C_CertStore.getInstance().getTrustedroots().get(cert.getIssuer());
		if (issuerCert == null) {
			C_Logger.debug("Sertifika Deposu Icerisinde Araniyor.");
			return C_CertStore.getInstance().getIssuerCertFromStore(cert);
		} else {
			return issuerCert;
		}
	}

	public int size() {
		return certificateValues.size();
	}

	@Override
	public void toXML(Node parentXML) {
		Element thisXML = createThisXML(parentXML);
		for (C_Certificate cert : certificateValues) {
			cert.toXML(thisXML);
		}
	}
}
