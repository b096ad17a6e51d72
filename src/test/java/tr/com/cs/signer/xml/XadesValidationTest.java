/*
 * Builds XAdES signatures with xades4j over a small enveloped XML document, has them time-stamped
 * by a local server, serializes them, and checks what C_XMLValidater reports. The report covers
 * status, form (T, X, A), signing certificate, the time read from each time-stamp token, and, for
 * counter-signatures, one result per signature. Expected times are decoded straight from the
 * EncapsulatedTimeStamp elements and compared to the second. Other cases are that Worker writes to
 * stderr only for invalid signatures, and that tampered content or a swapped token gives INVALID
 * with a fixed message. The server, its client configuration and the root CRL are set up once
 * before all tests.
 */
package tr.com.cs.signer.xml;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.PrintStream;
import java.security.KeyStore;
import java.security.cert.CertStore;
import java.security.cert.CertificateFactory;
import java.security.cert.CollectionCertStoreParameters;
import java.security.cert.X509CRL;
import java.util.Base64;
import java.util.Date;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.xml.security.signature.XMLSignature;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.tsp.TimeStampToken;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import com.sun.net.httpserver.HttpServer;

import tr.com.cs.signer.TestPki;
import tr.com.cs.signer.xml.SignPropsConstants.XMLSignType;
import tr.com.cs.signer.xml.SignPropsConstants.XMLSignValidationType;
import tsaserver.TimeStampServer;
import xades4j.algorithms.EnvelopedSignatureTransform;
import xades4j.production.DataObjectReference;
import xades4j.production.SignedDataObjects;
import xades4j.production.XadesBesSigningProfile;
import xades4j.production.XadesCSigningProfile;
import xades4j.production.XadesFormatExtenderProfile;
import xades4j.production.XadesSignatureFormatExtender;
import xades4j.production.XadesSigningProfile;
import xades4j.production.XadesTSigningProfile;
import xades4j.properties.ArchiveTimeStampProperty;
import xades4j.properties.CertificateValuesProperty;
import xades4j.properties.CounterSignatureProperty;
import xades4j.properties.RevocationValuesProperty;
import xades4j.properties.SigAndRefsTimeStampProperty;
import xades4j.properties.SignatureTimeStampProperty;
import xades4j.properties.UnsignedProperties;
import xades4j.properties.UnsignedSignatureProperty;
import xades4j.providers.impl.DirectKeyingDataProvider;
import xades4j.providers.impl.HttpTsaConfiguration;
import xades4j.providers.impl.PKIXCertificateValidationProvider;
import xades4j.providers.impl.ValidationDataFromCertValidationProvider;

/**
 * The XAdES documents are made with xades4j (test scope) over the test PKI, time-stamped by the
 * stand-in time-stamp server.
 */
class XadesValidationTest {

	static HttpServer tsa;
	static HttpTsaConfiguration tsaConfig;
	/**
	 * The root CRL serves both as revocation data for building the XAdES-C references and as the
	 * RevocationValues added later.
	 */
	static X509CRL crl;

	@BeforeAll
	static void start() throws Exception {
		TestPki.init();
		tsa = TimeStampServer.start(0, TestPki.tsaKeys.getPrivate(), TestPki.tsa);
		tsaConfig = new HttpTsaConfiguration("http://127.0.0.1:" + tsa.getAddress().getPort() + "/");
		try (FileInputStream in = new FileInputStream(new File(TestPki.DIR, "root.crl"))) {
			crl = (X509CRL) CertificateFactory.getInstance("X.509").generateCRL(in);
		}
	}

	@AfterAll
	static void stop() {
		tsa.stop(0);
	}

	static Document parse(byte[] xml) throws Exception {
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		// Namespace awareness is needed for the getElementsByTagNameNS lookups and for the
		// signature's own namespaced elements.
		dbf.setNamespaceAware(true);
		return dbf.newDocumentBuilder().parse(new ByteArrayInputStream(xml));
	}

	static XMLSignature sign(XadesSigningProfile profile) throws Exception {
		Document doc = parse("<belge><icerik>Merhaba d\u00fcnya</icerik></belge>".getBytes("UTF-8"));
		// The empty URI with an enveloped transform signs the whole document except the signature
		// element itself.
		SignedDataObjects data = new SignedDataObjects(new DataObjectReference("").withTransform(new EnvelopedSignatureTransform()));
		// The signature is appended inside the document element, so getDocument() on it yields the
		// full signed document.
		return profile.newSigner().sign(data, doc.getDocumentElement()).getSignature();
	}

	static byte[] bytes(Node node) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// An identity transformer serializes the node unchanged into bytes for the validator.
		TransformerFactory.newInstance().newTransformer().transform(new DOMSource(node), new StreamResult(out));
		return out.toByteArray();
	}

	static void enrich(XMLSignature signature, UnsignedSignatureProperty... properties) throws Exception {
		// The extender carries the TSA configuration so that time-stamp properties added later get
		// real tokens.
		XadesSignatureFormatExtender extender = new XadesFormatExtenderProfile().with(tsaConfig).getFormatExtender();
		extender.enrichSignature(signature, new UnsignedProperties(List.of(properties)));
	}

	static Element property(Document doc, String name) {
		// The "*" namespace matches by local name only, so elements are found whichever XAdES
		// namespace holds them; item(0) is the first match in document order.
		return (Element) doc.getElementsByTagNameNS("*", name).item(0);
	}

	static Date tokenTime(XMLSignature signature, String name) throws Exception {
		return tokenTime(property(signature.getDocument(), name));
	}

	static Date tokenTime(Element timeStamp) throws Exception {
		String token = timeStamp.getElementsByTagNameNS("*", "EncapsulatedTimeStamp").item(0).getTextContent();
		// The MIME decoder accepts the line breaks inside the base64 text, and trim drops the
		// surrounding whitespace.
		return new TimeStampToken(new CMSSignedData(Base64.getMimeDecoder().decode(token.trim()))).getTimeStampInfo().getGenTime();
	}

	/**
	 * Compares a token's time with the time the program read from it, to the second.
	 */
	static void assertSameSecond(Date expected, Date actual) {
		assertNotNull(actual);
		// Integer division drops the milliseconds; for example, 12:00:00.100 and 12:00:00.900 both
		// become the same second.
		assertEquals(expected.getTime() / 1000, actual.getTime() / 1000);
	}

	static C_XMLValidateInfo validate(byte[] doc) throws Exception {
		List<C_XMLValidateInfo> infos = C_XMLValidater.validate(new ByteArrayInputStream(doc));
		// Every document here holds a single top-level signature, so exactly one result is
		// expected.
		assertEquals(1, infos.size());
		return infos.get(0);
	}

	static String stderrOf(Runnable run) {
		PrintStream err = System.err;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The temporary stream auto-flushes, and the finally block restores the real stderr even
		// if the run throws.
		System.setErr(new PrintStream(out, true));
		try {
			run.run();
		} finally {
			System.setErr(err);
		}
		return out.toString();
	}

	@Test
	void workerPrintsOnlyInvalidResults() throws Exception {
		byte[] bes = bytes(sign(new XadesBesSigningProfile(new DirectKeyingDataProvider(TestPki.signer, TestPki.signerKeys.getPrivate()))).getDocument());
		assertEquals("", stderrOf(new Worker(bes)));

		byte[] changed = bes.clone();
		// In ISO-8859-1 each byte maps to one char, so the string index equals the byte offset.
		// Changing the first "Merhaba" to "Nerhaba" alters the signed content and breaks the
		// reference digest.
		changed[new String(changed, "ISO-8859-1").indexOf("Merhaba")] = 'N';
		String printed = stderrOf(new Worker(changed));
		assertTrue(printed.contains("hata=\u0130mza do\u011frulanamad\u0131, signType=XAdES_BES, status=INVALID"), printed);
	}

	@Test
	void validaterReportsFormAndTimeStamps() throws Exception {
		DirectKeyingDataProvider keys = new DirectKeyingDataProvider(TestPki.signer, TestPki.signerKeys.getPrivate());
		XMLSignature t = sign(new XadesTSigningProfile(keys).with(tsaConfig));
		C_XMLValidateInfo info = validate(bytes(t.getDocument()));
		// The validator's error text is passed as the assertion message, so a failure shows why
		// validation failed.
		assertEquals(XMLSignValidationType.VALID, info.getStatus(), info.getHata());
		assertEquals(XMLSignType.XAdES_T, info.getSignType());
		assertEquals(TestPki.signer, info.getSigningCert());
		assertNotNull(info.getComputerSigningTime());
		assertSameSecond(tokenTime(t, "SignatureTimeStamp"), info.getTsSigningTime());

		KeyStore roots = KeyStore.getInstance(KeyStore.getDefaultType());
		roots.load(null, null);
		roots.setCertificateEntry("root", TestPki.root);
		CertStore crls = CertStore.getInstance("Collection", new CollectionCertStoreParameters(List.of(crl)));
		// The CRL store is given as an intermediate store so that PKIX validation finds revocation
		// data for the chain under the single trusted root.
		PKIXCertificateValidationProvider pkix = PKIXCertificateValidationProvider.builder(roots).intermediateCertStores(crls).build();
		XMLSignature c = sign(new XadesCSigningProfile(keys, new ValidationDataFromCertValidationProvider(pkix)).with(tsaConfig));
		// A C signature plus a SigAndRefsTimeStamp reaches the X form; the bytes are kept for the
		// token-swap case at the end.
		enrich(c, new SigAndRefsTimeStampProperty());
		byte[] x = bytes(c.getDocument());
		info = validate(x);
		assertEquals(XMLSignValidationType.VALID, info.getStatus(), info.getHata());
		assertEquals(XMLSignType.XAdES_X, info.getSignType());
		assertSameSecond(tokenTime(c, "SignatureTimeStamp"), info.getTsSigningTime());
		assertSameSecond(tokenTime(c, "SigAndRefsTimeStamp"), info.getSigRefsTime());

		enrich(c, new CertificateValuesProperty(List.of(TestPki.root)), new RevocationValuesProperty(List.of(crl)));
		// The values must be added before the archive time stamp, because the archive token covers
		// the unsigned properties that come before it.
		enrich(c, new ArchiveTimeStampProperty());
		// xades4j writes the archive time stamp as the 1.4.1 xades141:ArchiveTimeStampV2, over the
		// same input as the XAdES 1.3.2 ArchiveTimeStamp the program reads (the references,
		// SignedInfo, SignatureValue, KeyInfo, the unsigned properties before it and the Objects
		// other than the QualifyingProperties one); the element is given the 1.3.2 name, which
		// none of that input holds.
		Element archive = property(c.getDocument(), "ArchiveTimeStampV2");
		// Stripping "141" from the prefix turns, for example, "xades141" into "xades" while the
		// namespace becomes the 1.3.2 one.
		c.getDocument().renameNode(archive, XadesConstants.XADES_NS, archive.getPrefix().replace("141", "") + ":ArchiveTimeStamp");
		info = validate(bytes(c.getDocument()));
		assertEquals(XMLSignValidationType.VALID, info.getStatus(), info.getHata());
		assertEquals(XMLSignType.XAdES_A, info.getSignType());
		assertSameSecond(tokenTime(c, "SigAndRefsTimeStamp"), info.getSigRefsTime());
		assertSameSecond(tokenTime(c, "ArchiveTimeStamp"), info.getArchiveTsSigningTime());

		// A second archive time stamp covers the first; the Object holding the
		// QualifyingProperties, here with a line break before them, stays out of both.
		enrich(c, new ArchiveTimeStampProperty());
		archive = property(c.getDocument(), "ArchiveTimeStampV2");
		c.getDocument().renameNode(archive, XadesConstants.XADES_NS, archive.getPrefix().replace("141", "") + ":ArchiveTimeStamp");
		Element qualifying = property(c.getDocument(), "QualifyingProperties");
		// The whitespace sits in the Object the archive digest leaves out, so validity must not
		// change.
		qualifying.getParentNode().insertBefore(c.getDocument().createTextNode("\n"), qualifying);
		info = validate(bytes(c.getDocument()));
		assertEquals(XMLSignValidationType.VALID, info.getStatus(), info.getHata());
		// item(1) is the later archive time stamp in document order; the validator must report
		// that one.
		assertSameSecond(tokenTime((Element) c.getDocument().getElementsByTagNameNS("*", "ArchiveTimeStamp").item(1)), info.getArchiveTsSigningTime());

		// The SigAndRefsTimeStamp token of the X document replaced by its SignatureTimeStamp
		// token, which covers other data.
		Document other = parse(x);
		property(other, "SigAndRefsTimeStamp").getElementsByTagNameNS("*", "EncapsulatedTimeStamp").item(0).setTextContent(
				property(other, "SignatureTimeStamp").getElementsByTagNameNS("*", "EncapsulatedTimeStamp").item(0).getTextContent());
		byte[] swapped = bytes(other);
		info = validate(swapped);
		assertEquals(XMLSignValidationType.INVALID, info.getStatus());
		// The swapped token is validly signed but over other data, so the digest comparison fails
		// with this exact message.
		assertEquals("SigAndRefsTimeStamp do\u011frulanamad\u0131: TimeStamp hash not equal", info.getHata());
	}

	@Test
	void counterSignatureIsCheckedWithItsOwnProperties() throws Exception {
		// xades4j gives the countersigned SignatureValue an Id, which a SignatureTimeStamp made
		// before would not cover, so the outer one is added after the counter-signature and stands
		// after the counter-signature's own SignatureTimeStamp in the document.
		XMLSignature t = sign(new XadesBesSigningProfile(new DirectKeyingDataProvider(TestPki.signer, TestPki.signerKeys.getPrivate())));
		// The counter-signature is made by the second signer with a T profile, so it carries its
		// own SignatureTimeStamp.
		enrich(t, new CounterSignatureProperty(new XadesTSigningProfile(
				new DirectKeyingDataProvider(TestPki.signer2, TestPki.signer2Keys.getPrivate())).with(tsaConfig).newSigner()));
		enrich(t, new SignatureTimeStampProperty());
		List<C_XMLValidateInfo> infos = C_XMLValidater.validate(new ByteArrayInputStream(bytes(t.getDocument())));
		// One result for the outer signature and one for the counter-signature.
		assertEquals(2, infos.size());
		for (int i = 0; i < 2; i++) {
			C_XMLValidateInfo info = infos.get(i);
			assertEquals(XMLSignValidationType.VALID, info.getStatus(), info.getHata());
			assertEquals(XMLSignType.XAdES_T, info.getSignType());
			assertEquals(i == 0 ? TestPki.signer : TestPki.signer2, info.getSigningCert());
			// The counter-signature's time stamp comes first in the document, so result 0 (the
			// outer signer) matches item(1) and result 1 matches item(0).
			assertSameSecond(tokenTime((Element) t.getDocument().getElementsByTagNameNS("*", "SignatureTimeStamp").item(1 - i)), info.getTsSigningTime());
		}
	}
}
