/*
 * Holds a list of certificate references (C_OtherCertID) and encodes it as a DER SEQUENCE in list
 * order. The list is filled by parsing an existing sequence, by taking a supplied collection, or
 * from a signer's info. In the last case addCertificateRefsFor builds the signing certificate's
 * certification path and requires it to end at a root. It then adds references for the path
 * certificates other than the signing one, and for the signer certificates of OCSP responses
 * obtained for them. Each of these certificates is also registered in the shared C_CertStore. add
 * skips a reference equal to one already held, so insertion order is kept without duplicates.
 */
package tr.com.cs.signer.attr.value;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import tr.com.cs.signer.cert.C_CertStore;
import tr.com.cs.signer.cert.C_Certificate;
import tr.com.cs.signer.cert.C_OtherCertID;
import tr.com.cs.signer.cms.C_SignerInfo;
import tr.com.cs.signer.der.C_DEREncodable;
import tr.com.cs.signer.der.C_DERObject;
import tr.com.cs.signer.ocsp.C_BasicOCSPResponse;
import tr.com.cs.signer.ocsp.C_OCSPStore;
import tr.com.cs.signer.util.C_Logger;

/**
 *
 * CompleteCertificateRefs ::= SEQUENCE OF CertID
 *
 */
public class C_CompleteCertificateRefs extends C_DEREncodable {

	// Sertifika Degerlerine Erisim Saglayacak olan Degerler
	private Collection<C_OtherCertID> certificateRefs = new LinkedList<C_OtherCertID>();

	public C_CompleteCertificateRefs() {
		super();
	}

	/**
	 * @param certificateRefs
	 */
	public C_CompleteCertificateRefs(Collection<C_OtherCertID> certificateRefs) {
		super();
		// The collection is stored as given, not copied, so later add calls also change the
		// caller's collection.
		this.certificateRefs = certificateRefs;
	}

	/**
	 * DER nesnesinden olusturur.
	 *
	 * @param derObject
	 * @throws Exception
	 */
	public C_CompleteCertificateRefs(C_DERObject derObject) throws Exception {
		super();
		C_Logger.doAssert(derObject.getTagno() == SEQUENCE);
		for (C_DERObject otherCertIDDER : derObject.getChildren()) {
			certificateRefs.add(new C_OtherCertID(otherCertIDDER));
		}
	}

	/**
	 * Imzacinin sertifikasi icin sertifika referanslarini olusturur.
	 *
	 * @param signerInfo
	 * @throws Exception
	 */
	public C_CompleteCertificateRefs(C_SignerInfo signerInfo) throws Exception {
		// The signer's signing time is the moment used for every OCSP request made while building
		// the references.
		addCertificateRefsFor(signerInfo.getSigningCert(), signerInfo.getSigningTime());
	}

	public void add(C_OtherCertID otherCertID) {
		// Linear scan using C_OtherCertID.equals, so each add costs time in proportion to the
		// current list size.
		for (C_OtherCertID certificateRef : certificateRefs) {
			if (certificateRef.equals(otherCertID)) {
				C_Logger.debug(otherCertID.toString() + " Sertifika Referanslari Icerisinde Mevcut.");
				return;
			}
		}
		certificateRefs.add(otherCertID);
		C_Logger.debug(otherCertID.toString() + " Sertifika Referanslarina Eklendi.");
	}

	/**
	 * Sertifikanin sertifikasyon yolundaki ve OCSP imzaci sertifikalarinin
	 * referanslarini ekler.
	 *
	 * @param certificate
	 * @param signingTime
	 * @throws Exception
	 */
	private void addCertificateRefsFor(C_Certificate certificate, Date signingTime) throws Exception {
		try {
			// Paired with decTabSpace in the finally block, so the nesting level is restored even
			// when path building or an OCSP request throws.
			incTabSpace();
			// Sertifika Yolu Yaratilir... Eger bir problem cikarsa ORtada (APEX veya kokte
			// koptuk
			// demektir...)
			List<C_Certificate> certPath = new LinkedList<C_Certificate>();
			certificate.getCertPath(certPath);
			// The path must end at a root certificate. If getCertPath leaves the list empty,
			// get(-1) throws IndexOutOfBoundsException.
			C_Certificate root = certPath.get(certPath.size() - 1);
			if (!root.isRoot()) {
				throw new Exception(certificate.getSubjectName() + " Sertifikas\u0131n\u0131n Sertifikasyon Yolu Olu\u015fturulamad\u0131.");
			}
			List<C_Certificate> ocspCerts = new ArrayList<C_Certificate>();
			// An OCSP failure for the signing certificate is ignored. On success only the
			// responder's signing certificate is referenced; the signing certificate itself never
			// is.
			try {
				C_BasicOCSPResponse basicOCSPResponse = C_OCSPStore.getInstance().askAndSave(certificate, signingTime);
				ocspCerts.add(basicOCSPResponse.getSigningCert());
			} catch (Exception e) {
				// OCSP Calismayabilir, ama sikinti degil.
			}

			for (C_Certificate cert : certPath) {
				// Sertifikanin kendisi icin referans eklenmez.
				if (cert.compareTo(certificate) == 0) {
					C_Logger.debug("(-)   " + cert.getSubjectName() + " = signingCert Icin certRef olusturulMAyacak.");
					continue;
				}
				try {
					C_BasicOCSPResponse basicOCSPResponse = C_OCSPStore.getInstance().askAndSave(cert, signingTime);
					ocspCerts.add(basicOCSPResponse.getSigningCert());
				} catch (Exception e) {
					// OCSP Calismayabilir, ama sikinti degil.
				}
				C_OtherCertID otherCertID = cert.getOtherCertID();
				add(otherCertID);
				// Registering the certificate lets a C_CertificateValues built from these
				// references find it in the store by issuer and serial.
				C_CertStore.getInstance().addCert(cert);
				C_Logger.debug("(+)   " + cert.getSubjectName() + " i\u00e7in Serttifika Referans\u0131 Eklendi. " + otherCertID.toString());
			}
			// OCSP responder certificates are added after the path, so their references follow the
			// path ones. A responder shared by several certificates is listed once because add
			// drops duplicates.
			for (C_Certificate cert : ocspCerts) {
				C_CertStore.getInstance().addCert(cert);
				C_OtherCertID otherCertID = cert.getOtherCertID();
				add(otherCertID);
			}
		} finally {
			decTabSpace();
		}
	}

	/*
	 * CompleteCertificateRefs ::= SEQUENCE OF CertID
	 */
	@Override
	public byte[] encodeDER() throws Exception {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		for (C_OtherCertID otherCertID : certificateRefs) {
			baos.write(otherCertID.encodeDER());
		}
		return TagWithSEQUENCE(baos.toByteArray());
	}

	/**
	 * @return the certificateRefs
	 */
	public Collection<C_OtherCertID> getCertificateRefs() {
		return certificateRefs;
	}

	public int size() {
		return certificateRefs.size();
	}

	@Override
	public void toXML(Node parentXML) {
		Element thisXML = createThisXML(parentXML);
		for (C_OtherCertID otherCertID : certificateRefs) {
			otherCertID.toXML(thisXML);
		}
	}

}
