/*
 * init builds everything once per JVM. It clears an earlier run's home when that lies under
 * target, starts a file server over DIR, reserves a port for OCSP, creates the certificates, and
 * writes the root, its CRL, trustedRoots and signer.pfx. cert reads baseUrl and ocspUrl while
 * building extensions, so both URLs are fixed before the first certificate is made. startOcsp
 * depends on the keys and certificates from init and runs openssl on files it writes into DIR.
 * signOutside, pfx and write are helpers the tests call after init.
 */
package tr.com.cs.signer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.Date;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.DERUTF8String;
import org.bouncycastle.asn1.cms.AttributeTable;
import org.bouncycastle.asn1.ess.ESSCertIDv2;
import org.bouncycastle.asn1.ess.SigningCertificateV2;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.AccessDescription;
import org.bouncycastle.asn1.x509.AuthorityInformationAccess;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.CRLDistPoint;
import org.bouncycastle.asn1.x509.CRLNumber;
import org.bouncycastle.asn1.x509.CertificatePolicies;
import org.bouncycastle.asn1.x509.DistributionPoint;
import org.bouncycastle.asn1.x509.DistributionPointName;
import org.bouncycastle.asn1.x509.ExtendedKeyUsage;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.asn1.x509.IssuerSerial;
import org.bouncycastle.asn1.x509.KeyPurposeId;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.asn1.x509.PolicyInformation;
import org.bouncycastle.cert.X509v2CRLBuilder;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509ExtensionUtils;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.CMSSignedDataStreamGenerator;
import org.bouncycastle.cms.DefaultSignedAttributeTableGenerator;
import org.bouncycastle.cms.SignerInfoGenerator;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;

import com.sun.net.httpserver.HttpServer;

/**
 * A test PKI made with BouncyCastle in the test JVM's home folder (user.home, a folder under
 * target/ set by the pom): a trusted root with its CRL, served over HTTP on a free local port; a
 * signer whose certificate carries what the program checks (key usage, CRL distribution point,
 * AIA caIssuers, the 5070 policy and QC statements); TSA and OCSP responder certificates; and an
 * untrusted root with a signer of its own. The root is put into trustedRoots before any store
 * loads.
 */
public final class TestPki {

	/**
	 * Every path the tests use lives under this folder.
	 */
	public static final File HOME = new File(System.getProperty("user.home"));
	public static final File DIR = new File(HOME, "pki");
	public static final String PASSWORD = "1234";
	public static final String QC_TEXT = "Bu sertifika, 5070 say\u0131l\u0131 Elektronik \u0130mza Kanununa g\u00f6re nitelikli elektronik sertifikad\u0131r.";

	/**
	 * Set by init before any certificate is made, because the extensions embed them.
	 */
	public static String baseUrl, ocspUrl;
	public static KeyPair rootKeys, signerKeys, signer2Keys, tsaKeys, ocspKeys, strangerKeys, ocspSignerKeys;
	public static X509Certificate root, signer, signer2, tsa, ocsp, stranger, ocspSigner;

	/**
	 * Makes repeated init calls return at once, so all tests share one PKI and one server.
	 */
	private static boolean ready = false;
	private static final SecureRandom random = new SecureRandom();

	private TestPki() {
	}

	public static synchronized void init() throws Exception {
		if (ready)
			return;
		// Left-overs of an earlier run (CRLs of an older root with the same name) must not load.
		if (HOME.getPath().contains("target"))
			delete(HOME);
		DIR.mkdirs();
		// Port 0 takes any free port; the real one is read back into baseUrl.
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext("/", exchange -> {
			// The request path minus its leading slash names a file in DIR. For example,
			// "/root.crl" reads DIR/root.crl.
			File file = new File(DIR, exchange.getRequestURI().getPath().substring(1));
			byte[] body = file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0];
			// A length of -1 sends no body. A missing file gets 404, and an existing empty file
			// gets 200 with no body.
			exchange.sendResponseHeaders(file.isFile() ? 200 : 404, body.length == 0 ? -1 : body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		http.start();
		baseUrl = "http://127.0.0.1:" + http.getAddress().getPort();
		// Binds a free port only to learn its number; the socket is closed so openssl can bind it
		// later in startOcsp.
		ServerSocket free = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		ocspUrl = "http://127.0.0.1:" + free.getLocalPort() + "/";
		free.close();

		rootKeys = keys();
		// No issuer means the issuer name equals the subject and the root signs itself.
		root = cert("CN=Test Root,O=Test,C=TR", rootKeys, null, null, true, null);
		signerKeys = keys();
		signer = cert("CN=Test Signer,O=Test,C=TR", signerKeys, root, rootKeys.getPrivate(), false, "signer");
		signer2Keys = keys();
		signer2 = cert("CN=Second Signer,O=Test,C=TR", signer2Keys, root, rootKeys.getPrivate(), false, "signer");
		tsaKeys = keys();
		tsa = cert("CN=Test TSA,O=Test,C=TR", tsaKeys, root, rootKeys.getPrivate(), false, "tsa");
		ocspKeys = keys();
		ocsp = cert("CN=Test OCSP,O=Test,C=TR", ocspKeys, root, rootKeys.getPrivate(), false, "ocsp");
		ocspSignerKeys = keys();
		// Its subject starts with "CN=OCSP Signer", so cert adds an OCSP entry pointing at ocspUrl
		// to its AIA.
		ocspSigner = cert("CN=OCSP Signer,O=Test,C=TR", ocspSignerKeys, root, rootKeys.getPrivate(), false, "signer");
		// The other root is kept nowhere and never written to trustedRoots, so stranger chains to
		// an untrusted root.
		KeyPair otherRootKeys = keys();
		X509Certificate otherRoot = cert("CN=Other Root,O=Test,C=TR", otherRootKeys, null, null, true, null);
		strangerKeys = keys();
		stranger = cert("CN=Stranger,O=Test,C=TR", strangerKeys, otherRoot, otherRootKeys.getPrivate(), false, "signer");

		// Written under DIR so the HTTP server answers the caIssuers and CRL distribution point
		// URLs in the certificates.
		Files.write(new File(DIR, "root.crt").toPath(), root.getEncoded());
		Files.write(new File(DIR, "root.crl").toPath(), crl());
		File roots = new File(HOME, "trustedRoots");
		roots.mkdirs();
		Files.write(new File(roots, "root.crt").toPath(), root.getEncoded());
		// The PKCS#12 holds the signer key with the chain signer then root, under PASSWORD.
		pfx(new File(DIR, "signer.pfx"), "signer", signerKeys.getPrivate(), signer);
		ready = true;
	}

	/**
	 * Starts the real OCSP responder (openssl ocsp) at ocspUrl, answering "good" for every
	 * certificate of this PKI; the process ends with the test JVM.
	 */
	public static synchronized void startOcsp() throws Exception {
		// A second call finds the process running and returns.
		if (ocspProcess != null)
			return;
		// openssl reads PEM, so the root, responder certificate and key are written as PEM files.
		pem(new File(DIR, "root.pem"), "CERTIFICATE", root.getEncoded());
		pem(new File(DIR, "ocsp.pem"), "CERTIFICATE", ocsp.getEncoded());
		pem(new File(DIR, "ocsp.key"), "PRIVATE KEY", ocspKeys.getPrivate().getEncoded());
		// Builds openssl's CA database: status V, expiry as yyMMddHHmmss'Z' in UTC, an empty
		// revocation field, the serial, the file name unknown and a subject.
		StringBuilder index = new StringBuilder();
		java.text.SimpleDateFormat utc = new java.text.SimpleDateFormat("yyMMddHHmmss'Z'");
		utc.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
		for (X509Certificate cert : new X509Certificate[] { signer, signer2, tsa, ocsp, ocspSigner }) {
			String serial = cert.getSerialNumber().toString(16).toUpperCase();
			// openssl expects an even number of hex digits, so for example the serial "ABC" is
			// written as "0ABC".
			index.append("V\t").append(utc.format(cert.getNotAfter())).append("\t\t")
					.append(serial.length() % 2 == 0 ? serial : "0" + serial).append("\tunknown\t/CN=").append(serial).append("\n");
		}
		Files.write(new File(DIR, "index.txt").toPath(), index.toString().getBytes());
		String port = ocspUrl.substring(ocspUrl.lastIndexOf(':') + 1, ocspUrl.length() - 1);
		// -nmin 60 puts the next update sixty minutes after each response. stdout and stderr both
		// go to ocsp.log.
		ocspProcess = new ProcessBuilder("openssl", "ocsp", "-index", "index.txt", "-CA", "root.pem", "-rsigner", "ocsp.pem",
				"-rkey", "ocsp.key", "-port", port, "-nmin", "60").directory(DIR).redirectErrorStream(true)
				.redirectOutput(new File(DIR, "ocsp.log")).start();
		Runtime.getRuntime().addShutdownHook(new Thread(ocspProcess::destroy));
		// openssl serves one connection at a time, so readiness is read from its log, not probed
		File log = new File(DIR, "ocsp.log");
		// Polls at most 50 times every 100 ms; after about five seconds it returns whether or not
		// "waiting" appeared.
		for (int i = 0; i < 50 && !new String(Files.readAllBytes(log.toPath())).contains("waiting"); i++)
			Thread.sleep(100);
	}

	/**
	 * Null until startOcsp starts the responder.
	 */
	private static Process ocspProcess;

	private static void pem(File file, String type, byte[] der) throws Exception {
		// The MIME encoder breaks the base64 text into lines, as PEM readers accept.
		Files.write(file.toPath(), ("-----BEGIN " + type + "-----\n" + Base64.getMimeEncoder().encodeToString(der)
				+ "\n-----END " + type + "-----\n").getBytes());
	}

	private static void delete(File file) {
		// listFiles gives null for a plain file, so the recursion stops there.
		File[] children = file.listFiles();
		if (children != null)
			for (File child : children)
				delete(child);
		file.delete();
	}

	public static KeyPair keys() throws Exception {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(2048);
		return generator.generateKeyPair();
	}

	public static X509Certificate cert(String subject, KeyPair keys, X509Certificate issuer, PrivateKey issuerKey,
			boolean ca, String kind) throws Exception {
		// Validity runs from an hour before now to 730 days after, so a new certificate is valid
		// at once.
		long now = System.currentTimeMillis();
		X500Name issuerName = issuer == null ? new X500Name(subject) : X500Name.getInstance(issuer.getSubjectX500Principal().getEncoded());
		// A random 64-bit value plus one, so the serial is never zero.
		X509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(issuerName, new BigInteger(64, random).add(BigInteger.ONE),
				new Date(now - 3600000L), new Date(now + 730L * 86400000L), new X500Name(subject), keys.getPublic());
		JcaX509ExtensionUtils utils = new JcaX509ExtensionUtils();
		builder.addExtension(Extension.subjectKeyIdentifier, false, utils.createSubjectKeyIdentifier(keys.getPublic()));
		// CA certificates get critical basic constraints and may sign certificates and CRLs only.
		if (ca) {
			builder.addExtension(Extension.basicConstraints, true, new BasicConstraints(true));
			builder.addExtension(Extension.keyUsage, true, new KeyUsage(KeyUsage.keyCertSign | KeyUsage.cRLSign));
		} else {
			builder.addExtension(Extension.basicConstraints, false, new BasicConstraints(false));
			// The issuer must not be null here, because the authority key identifier is taken from
			// it.
			builder.addExtension(Extension.authorityKeyIdentifier, false, utils.createAuthorityKeyIdentifier(issuer));
			builder.addExtension(Extension.keyUsage, true, new KeyUsage(KeyUsage.digitalSignature
					| ("signer".equals(kind) ? KeyUsage.nonRepudiation : 0)));
			// Every non-CA certificate except the OCSP responder's names root.crl as its CRL
			// distribution point.
			if (!"ocsp".equals(kind))
				builder.addExtension(Extension.cRLDistributionPoints, false, new CRLDistPoint(new DistributionPoint[] {
						new DistributionPoint(new DistributionPointName(new GeneralNames(uri("/root.crl"))), null, null) }));
		}
		if ("signer".equals(kind)) {
			AccessDescription caIssuers = new AccessDescription(AccessDescription.id_ad_caIssuers, uri("/root.crt"));
			builder.addExtension(Extension.authorityInfoAccess, false, subject.startsWith("CN=OCSP Signer")
					? new AuthorityInformationAccess(new AccessDescription[] { caIssuers,
							new AccessDescription(AccessDescription.id_ad_ocsp, new GeneralName(GeneralName.uniformResourceIdentifier, ocspUrl)) })
					: new AuthorityInformationAccess(caIssuers));
			ASN1ObjectIdentifier policy5070 = new ASN1ObjectIdentifier("2.16.792.1.61.0.1.5070.1.1");
			builder.addExtension(Extension.certificatePolicies, false, new CertificatePolicies(new PolicyInformation(policy5070)));
			// Two QC statements: the 5070 policy OID paired with QC_TEXT, and a second statement
			// with only an OID.
			builder.addExtension(Extension.qCStatements, false, new DERSequence(new ASN1Encodable[] {
					new DERSequence(new ASN1Encodable[] { policy5070, new DERUTF8String(QC_TEXT) }),
					new DERSequence(new ASN1ObjectIdentifier("0.4.0.1862.1.1")) }));
		} else if ("tsa".equals(kind)) {
			builder.addExtension(Extension.extendedKeyUsage, true, new ExtendedKeyUsage(KeyPurposeId.id_kp_timeStamping));
		} else if ("ocsp".equals(kind)) {
			builder.addExtension(Extension.extendedKeyUsage, false, new ExtendedKeyUsage(KeyPurposeId.id_kp_OCSPSigning));
			// The OCSP no-check extension, with a NULL value.
			builder.addExtension(new ASN1ObjectIdentifier("1.3.6.1.5.5.7.48.1.5"), false, DERNull.INSTANCE);
		}
		// A self-signed certificate, given no issuer key, is signed with its own private key.
		return new JcaX509CertificateConverter().getCertificate(builder.build(signer(issuerKey == null ? keys.getPrivate() : issuerKey)));
	}

	private static GeneralName uri(String path) {
		return new GeneralName(GeneralName.uniformResourceIdentifier, baseUrl + path);
	}

	private static ContentSigner signer(PrivateKey key) throws Exception {
		return new JcaContentSignerBuilder("SHA256withRSA").build(key);
	}

	private static byte[] crl() throws Exception {
		long now = System.currentTimeMillis();
		// Needs root and rootKeys. thisUpdate is a minute back and nextUpdate is 30 days ahead;
		// the list revokes nothing.
		X509v2CRLBuilder builder = new X509v2CRLBuilder(X500Name.getInstance(root.getSubjectX500Principal().getEncoded()), new Date(now - 60000L));
		builder.setNextUpdate(new Date(now + 30L * 86400000L));
		builder.addExtension(Extension.cRLNumber, false, new CRLNumber(BigInteger.ONE));
		builder.addExtension(Extension.authorityKeyIdentifier, false, new JcaX509ExtensionUtils().createAuthorityKeyIdentifier(root));
		return builder.build(signer(rootKeys.getPrivate())).getEncoded();
	}

	/** Writes bytes into a file of the PKI folder. */
	public static File write(String name, byte[] bytes) throws Exception {
		File file = new File(DIR, name);
		Files.write(file.toPath(), bytes);
		return file;
	}

	public static void pfx(File file, String alias, PrivateKey key, X509Certificate cert) throws Exception {
		KeyStore keyStore = KeyStore.getInstance("PKCS12");
		keyStore.load(null, null);
		// Key and store share PASSWORD.
		keyStore.setKeyEntry(alias, key, PASSWORD.toCharArray(), new X509Certificate[] { cert, root });
		OutputStream os = new FileOutputStream(file);
		keyStore.store(os, PASSWORD.toCharArray());
		os.close();
	}

	/**
	 * A CAdES-BES signature made outside the program (BouncyCastle), with the content embedded;
	 * ber gives indefinite lengths.
	 */
	public static byte[] signOutside(byte[] data, X509Certificate cert, PrivateKey key, boolean ber) throws Exception {
		// The SigningCertificateV2 attribute binds the signer by the SHA-256 hash of its encoded
		// certificate and its issuer and serial.
		byte[] certHash = MessageDigest.getInstance("SHA-256").digest(cert.getEncoded());
		IssuerSerial issuerSerial = new IssuerSerial(new GeneralNames(new GeneralName(
				X500Name.getInstance(cert.getIssuerX500Principal().getEncoded()))), cert.getSerialNumber());
		AttributeTable attributes = new AttributeTable(new org.bouncycastle.asn1.cms.Attribute(
				PKCSObjectIdentifiers.id_aa_signingCertificateV2,
				new DERSet(new SigningCertificateV2(new ESSCertIDv2(certHash, issuerSerial)))));
		SignerInfoGenerator signerInfo = new JcaSignerInfoGeneratorBuilder(new JcaDigestCalculatorProviderBuilder().build())
				.setSignedAttributeGenerator(new DefaultSignedAttributeTableGenerator(attributes))
				.build(signer(key), cert);
		JcaCertStore certs = new JcaCertStore(java.util.Arrays.asList(cert));
		// Without ber, the signed data is written as DER with definite lengths.
		if (!ber) {
			CMSSignedDataGenerator generator = new CMSSignedDataGenerator();
			generator.addSignerInfoGenerator(signerInfo);
			generator.addCertificates(certs);
			return generator.generate(new CMSProcessableByteArray(data), true).getEncoded("DER");
		}
		CMSSignedDataStreamGenerator generator = new CMSSignedDataStreamGenerator();
		generator.addSignerInfoGenerator(signerInfo);
		generator.addCertificates(certs);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// The stream generator writes indefinite lengths; true embeds the content.
		OutputStream os = generator.open(baos, true);
		os.write(data);
		os.close();
		return baos.toByteArray();
	}
}
