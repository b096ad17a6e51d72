/*
 * Collects revocation references (C_CrlOcspRef entries pointing to CRLs or OCSP responses) and
 * encodes them as a DER SEQUENCE. The list is built either from DER or from a signer's info. From
 * a signer's info it adds references for the signing certificate, for each certificate named in
 * the signer's certificate references, and for each time-stamp token's signer certificate, all
 * evaluated at the signing time. addRevocationRefsFor prefers an OCSP response, taken from
 * C_OCSPStore's stored responses or freshly requested. It falls back to a CRL from C_CRLStore only
 * when the certificate names no OCSP address. add drops entries already contained, and getCrlRefs
 * and getOcspRefs split the list by kind.
 */
package tr.com.cs.signer.attr.value;

import java.io.ByteArrayOutputStream;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import tr.com.cs.signer.cert.C_CertStore;
import tr.com.cs.signer.cert.C_Certificate;
import tr.com.cs.signer.cert.C_CertificateList;
import tr.com.cs.signer.cert.C_OtherCertID;
import tr.com.cs.signer.cert.C_OtherHash;
import tr.com.cs.signer.cert.C_Properties;
import tr.com.cs.signer.cms.C_AlgorithmIdentifier;
import tr.com.cs.signer.cms.C_SignerInfo;
import tr.com.cs.signer.crl.C_CRLListID;
import tr.com.cs.signer.crl.C_CRLStore;
import tr.com.cs.signer.crl.C_CrlOcspRef;
import tr.com.cs.signer.der.C_DEREncodable;
import tr.com.cs.signer.der.C_DERObject;
import tr.com.cs.signer.der.T_OCTETSTRING;
import tr.com.cs.signer.ocsp.C_BasicOCSPResponse;
import tr.com.cs.signer.ocsp.C_OCSPStore;
import tr.com.cs.signer.ocsp.C_OcspIdentifier;
import tr.com.cs.signer.ocsp.C_OcspListID;
import tr.com.cs.signer.ocsp.C_OcspResponsesID;
import tr.com.cs.signer.util.C_Logger;
import tr.com.cs.signer.util.C_Util;

/**
 *
 * CompleteRevocationRefs ::= SEQUENCE OF CrlOcspRef
 *
 * Her certRef icin SILleri almak ve OCSP aramak gerekir...
 *
 */
public class C_CompleteRevocationRefs extends C_DEREncodable {

	// Iptallere Erisim
	Collection<C_CrlOcspRef> crlOcspRefs = new LinkedList<C_CrlOcspRef>();

	public C_CompleteRevocationRefs() {
		super();
	}

	/**
	 * @throws Exception
	 */
	public C_CompleteRevocationRefs(C_DERObject revRefsDER) throws Exception {
		super();
		C_Logger.doAssert(revRefsDER.getTagno() == SEQUENCE);
		// Parsed entries go straight into the list, without the duplicate check that add performs.
		Iterator<C_DERObject> childrenIt = revRefsDER.getChildrenIt();
		while (childrenIt.hasNext()) {
			crlOcspRefs.add(new C_CrlOcspRef(childrenIt.next()));
		}
	}

	public C_CompleteRevocationRefs(C_SignerInfo signerInfo) throws Exception {
		// SigningCert icin OCSP/CRL referanslari
		addRevocationRefsFor(signerInfo.getSigningCert(), signerInfo.getSigningTime());

		// Atilimda beraber gonderildigi butun certRef degerleri (Varsa TSA ler)
		// icin de eklenmeli...

		Collection<C_OtherCertID> certificateRefs = signerInfo.getCertificateRefs();
		for (C_OtherCertID certificateRef : certificateRefs) {
			// Lookup is by the reference's certificate hash. The certificate must be in
			// C_CertStore; a null result fails at the extension check that follows.
			C_Certificate certificate = C_CertStore.getInstance().getCertificate(certificateRef.getOtherCertHash());
			// For an OCSP responder certificate with the no-check extension, the continue skips
			// all revocation references, including addRevocationRefsFor. Any other responder
			// certificate first gets a CRL reference, and a missing CRL aborts the constructor.
			if (certificate.hasOCSPSignExtension()) {
				if (certificate.hasNoCheckOCSPExtension()) {
					// OCSP kontrolu gerektirmeyen OCSP imzaci sertifikasi atlanir
					continue;
				}
				add(createCRLRef(certificate, signerInfo.getSigningTime()));
			}
			addRevocationRefsFor(certificate, signerInfo.getSigningTime());
		}
		// Time-stamp signer certificates are checked at the signature's signing time, not at the
		// token's own time.
		Collection<C_TimeStampToken> timeStampTokens = signerInfo.getTimeStampTokens();
		for (C_TimeStampToken timeStampToken : timeStampTokens) {
			// Zaman Damgasi ile ilgili iptaller icin de referanslar eklenmelidir...
			addRevocationRefsFor(timeStampToken.getTimeStampSignerCertificate(), signerInfo.getSigningTime());
		}
	}

	/**
	 * @param certificate
	 * @param signingTime
	 * @throws Exception
	 */
	public void XaddRevocationRefsFor(C_Certificate certificate, Date signingTime) throws Exception {
		// Works in the opposite order to addRevocationRefsFor. A CRL reference is tried first; on
		// any exception, an OCSP reference is built from a freshly requested response, with no
		// hash of that response attached.
		try {
			C_Logger.info("[<<--" + certificate.getSubjectName() + " Sertifikasi i\u00e7in S\u0130L Referanslari Olu\u015fturuluyor.");
			incTabSpace();
			add(createCRLRef(certificate, signingTime));
			decTabSpace();
			C_Logger.info("]>>--" + certificate.getSubjectName() + " i\u00e7in SIL Referansi Eklendi.");
		} catch (Exception e) {
			C_Logger.info("]>>--" + certificate.getSubjectName() + " i\u00e7in S\u0130L Referanslari Olu\u015fturulaMAdi.");
			// SIL yoksa OCSP denenir
			C_Logger.info("[<<--" + certificate.getSubjectName() + " i\u00e7in OCSP Referansi Eklenecek.");
			C_BasicOCSPResponse basicOCSPResponse = C_OCSPStore.getInstance().askAndSave(certificate, signingTime);
			C_OcspIdentifier ocspIdentifier = new C_OcspIdentifier(basicOCSPResponse);

			C_OcspResponsesID ocspResponsesID = new C_OcspResponsesID(ocspIdentifier);
			C_OcspListID ocspListID = new C_OcspListID();
			ocspListID.add(ocspResponsesID);
			add(new C_CrlOcspRef(ocspListID));
			// Balances the incTabSpace above, because the exception skipped the earlier
			// decTabSpace.
			decTabSpace();
			C_Logger.info("]>>--" + certificate.getSubjectName() + " i\u00e7in OCSP Referansi Eklendi.");
		}
	}

	public void add(C_CrlOcspRef addCrlOcspRef) {
		// Duplicates are detected with contains, which relies on C_CrlOcspRef.equals.
		if (!crlOcspRefs.contains(addCrlOcspRef)) {
			crlOcspRefs.add(addCrlOcspRef);
			C_Logger.info(addCrlOcspRef.toString() + " Iptal Referanslarina Eklendi.");
		}
	}

	/**
	 * Sertifika icin iptal bilgisi referansini ekler. Once OCSP denenir; sertifikada
	 * OCSP adresi yoksa SIL referansi eklenir.
	 *
	 * @param certificate
	 * @param signingTime
	 * @throws Exception
	 */
	public void addRevocationRefsFor(C_Certificate certificate, Date signingTime) throws Exception {
		try {
			C_Logger.info("[<<--" + certificate.getSubjectName() + " i\u00e7in OCSP Referansi Eklenecek.");
			incTabSpace();
			// A stored response for this certificate and time is reused. The responder is asked
			// only when none is found.
			C_BasicOCSPResponse basicOCSPResponse = C_OCSPStore.getInstance().findBasicOCSPResponse(certificate, signingTime);
			if (basicOCSPResponse == null) {
				basicOCSPResponse = C_OCSPStore.getInstance().askAndSave(certificate, signingTime);
			}

			C_OcspIdentifier ocspIdentifier = new C_OcspIdentifier(basicOCSPResponse);

			// The response's DER encoding is hashed with the algorithm configured in
			// C_Properties.hashAlgoritm. The digest goes into the reference alongside the
			// identifier.
			C_AlgorithmIdentifier algorithm = C_AlgorithmIdentifier.createAlgorithm(C_Properties.hashAlgoritm);
			C_OtherHash otherHash = new C_OtherHash(algorithm, new T_OCTETSTRING(C_Util.computeDigest(algorithm.getName(), basicOCSPResponse.encodeDER())));

			C_OcspResponsesID ocspResponsesID = new C_OcspResponsesID(ocspIdentifier, otherHash);
			C_OcspListID ocspListID = new C_OcspListID();
			ocspListID.add(ocspResponsesID);
			add(new C_CrlOcspRef(ocspListID));
			decTabSpace();
			C_Logger.info("]>>--" + certificate.getSubjectName() + " i\u00e7in OCSP Referansi Eklendi.");
		} catch (Exception e) {
			// Any exception from the OCSP branch arrives here, including hashing failures. The
			// indent raised at the start is lowered first.
			decTabSpace();
			// OCSP adresi yoksa SIL kullanilir
			String ocspURL = null;

			// The https OCSP address is tried before the http one, and a lookup that throws counts
			// as no address.
			try {
				ocspURL = certificate.getOCSP_URL("https");
			} catch (Exception e1) {
				// Sanki yokmus gibi davran
			}
			if (ocspURL == null) {
				try {
					ocspURL = certificate.getOCSP_URL("http");
				} catch (Exception e1) {
					// Sanki yokmus gibi davran
				}
			}
			// If the certificate names an OCSP responder in either scheme, the original OCSP
			// failure is rethrown rather than replaced by a CRL. Only certificates with no OCSP
			// address fall through to a CRL reference.
			if (ocspURL != null) {
				// Aranan sunucu cevap vermedi... Bir sikinti var.
				throw e;
			}

			C_Logger.info("]>>--" + certificate.getSubjectName() + " i\u00e7in OCSP Referanslari Olu\u015fturulaMAdi.");
			C_Logger.info("[<<--" + certificate.getSubjectName() + " Sertifikasi i\u00e7in S\u0130L Referanslari Olu\u015fturuluyor.");
			incTabSpace();
			add(createCRLRef(certificate, signingTime));
			decTabSpace();
			C_Logger.info("]>>--" + certificate.getSubjectName() + " i\u00e7in SIL Referansi Eklendi.");
		}
	}

	/**
	 * @param cert
	 * @param date
	 * @return
	 * @throws Exception
	 */
	private C_CrlOcspRef createCRLRef(C_Certificate cert, Date date) throws Exception {
		// A null CRL becomes an exception, so callers handle a missing CRL like any other failure.
		// The resulting reference lists exactly one CRL.
		C_CertificateList certificateList = C_CRLStore.getInstance().getCRLFor(cert, date, false);
		if (certificateList == null) {
			throw new Exception("S\u0130L Mevcut DE\u011e\u0130L.");
		}
		C_CRLListID crlListID = new C_CRLListID();
		crlListID.add(certificateList);
		return new C_CrlOcspRef(crlListID);
	}

	@Override
	public byte[] encodeDER() throws Exception {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		for (C_CrlOcspRef crlOcspRef : crlOcspRefs) {
			baos.write(crlOcspRef.encodeDER());
		}
		return TagWithSEQUENCE(baos.toByteArray());
	}

	public C_CrlOcspRef getCrlOcspRef(int sequence) {
		// Copies the list into a new array on every call; order is insertion order. An index
		// outside 0..size()-1 throws ArrayIndexOutOfBoundsException.
		return crlOcspRefs.toArray(new C_CrlOcspRef[0])[sequence];
	}

	public Collection<C_CrlOcspRef> getCrlOcspRefs() {
		return crlOcspRefs;
	}

	/**
	 * Each entry that has a CRL id list contributes that whole list. OCSP-only entries are left
	 * out, and getOcspRefs does the reverse.
	 */
	public Collection<C_CRLListID> getCrlRefs() {
		Collection<C_CRLListID> crlListIDs = new LinkedList<C_CRLListID>();
		for (C_CrlOcspRef crlOcspRef : crlOcspRefs) {
			if (crlOcspRef.getCrlids() != null) {
				crlListIDs.add(crlOcspRef.getCrlids());
			}
		}
		return crlListIDs;
	}

	public Collection<C_OcspListID> getOcspRefs() {
		Collection<C_OcspListID> ocspListIDs = new LinkedList<C_OcspListID>();
		for (C_CrlOcspRef crlOcspRef : crlOcspRefs) {
			if (crlOcspRef.getOcspids() != null) {
				ocspListIDs.add(crlOcspRef.getOcspids());
			}
		}
		return ocspListIDs;
	}

	public int size() {
		return crlOcspRefs.size();
	}

	@Override
	public void toXML(Node parentXML) {
		Element thisXML = createThisXML(parentXML);
		for (C_CrlOcspRef crlOcspRef : crlOcspRefs) {
			crlOcspRef.toXML(thisXML);
		}
	}
}
