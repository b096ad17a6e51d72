/*
 * Keeps one process-wide store of parsed certificates in three sorted maps: every certificate by
 * subject name, CA certificates by subject key identifier, and trusted roots by subject name. The
 * private constructor runs loadCerts, which clears the maps and refills them from disk folders and
 * bundled zip resources, adding test bundles when a property asks for them. Every loader passes
 * each parsed certificate through addCert, and only the trusted-root loaders also put root
 * certificates into trustedroots. Lookups go by subject, by issuer and serial, by other-hash, or
 * by key identifier when stepping up to an issuer. Because the maps are TreeMaps, keys match by
 * compareTo, not equals.
 */
package tr.com.cs.signer.cert;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collection;
import java.util.Map;
import java.util.TreeMap;

import tr.com.cs.signer.C_TabPrintible;
import tr.com.cs.signer.cert.ext.T_AuthorityKeyIdentifier;
import tr.com.cs.signer.cert.ext.T_Extension;
import tr.com.cs.signer.cert.ext.T_SubjectKeyIdentifier;
import tr.com.cs.signer.cms.C_Name;
import tr.com.cs.signer.der.C_DERObject;
import tr.com.cs.signer.der.T_OCTETSTRING;
import tr.com.cs.signer.util.C_Logger;
import tr.com.cs.signer.util.C_Util;

public class C_CertStore extends C_TabPrintible {
	/**
	 * Default subfolder under the user's home for non-root certificates when the certs.location
	 * property is unset.
	 */
	public static final String certificates = "certificates/";
	/**
	 * Property key naming the folder of extra certificates; saveCertToFile also writes into this
	 * directory.
	 */
	public static final String certsLocation = "certs.location";
	/**
	 * Created lazily by getInstance and kept for the life of the class.
	 */
	private static C_CertStore instance = null;
	/**
	 * Property key; any value other than "true" (the default is "true") skips both disk folders.
	 */
	public static final String loadCertsFromDisk = "loadCertsFromDisk";
	/**
	 * Property key; only the value "true" (the default is "false") adds the test zip bundles.
	 */
	public static final String loadTestCerts = "loadTestCerts";
	/**
	 * Property key naming the folder whose root certificates become trusted.
	 */
	public static final String rootsLocation = "roots.location";

	/**
	 * Default subfolder under the user's home for trusted roots when roots.location is unset.
	 */
	public static final String trustedRoots = "trustedRoots/";

	/**
	 * Synchronized so that concurrent first calls build a single store; the first call also does
	 * all the loading, so it can be slow.
	 */
	public synchronized static C_CertStore getInstance() {
		if (instance == null)
			instance = new C_CertStore();
		return instance;
	}

	/**
	 * Only builds the store, which loads and logs every certificate source.
	 */
	public static void main(final String[] args) {
		getInstance();
	}

	/**
	 * Only CA certificates that carry a subject key identifier land here; a later CA with the same
	 * identifier replaces the earlier one.
	 */
	private Map<T_OCTETSTRING, C_Certificate> CACerts;

	/**
	 * One entry per subject, plus at most one alternate entry per subject for a differing
	 * certificate, as built in addCert.
	 */
	private Map<C_Name, C_Certificate> allCerts;

	/**
	 * Holds only certificates whose isRoot is true and that came from a trusted-root folder or
	 * bundle.
	 */
	private Map<C_Name, C_Certificate> trustedroots;

	/**
	 * Singleton; obtain the instance through getInstance().
	 */
	private C_CertStore() {
		CACerts = new TreeMap<T_OCTETSTRING, C_Certificate>();
		allCerts = new TreeMap<C_Name, C_Certificate>();
		trustedroots = new TreeMap<C_Name, C_Certificate>();
		// Load failures are logged, not rethrown, so getInstance still returns a store that may
		// hold only what was read before the failure.
		try {
			loadCerts();
		} catch (final Exception e) {
			C_Logger.error(e);
		}
	}

	public void addCert(final C_Certificate cert) {

		// A different certificate with the same subject is stored under a key whose OU
		// is the common name without spaces.
		if (allCerts.get(cert.getSubject()) != null && allCerts.get(cert.getSubject()).compareTo(cert) != 0) {
			// The name is rebuilt from its own DER encoding so that setting the OU changes a copy,
			// not the subject of either certificate. Example: with a certificate stored for
			// CN=Test Signer, a different certificate with the same subject goes under that name
			// with OU=TestSigner. Because this alternate key depends only on the subject, a third
			// differing certificate replaces the second one there.
			try {
				final C_Name sub = new C_Name(new C_DERObject(cert.getSubject().encodeDER()));
				sub.set("2.5.4.11", sub.commonName().replace(" ", ""));
				allCerts.put(sub, cert);
			} catch (final Exception e1) {
				// If the copy or the OU change fails, the new certificate replaces the one stored
				// under the plain subject.
				allCerts.put(cert.getSubject(), cert);
			}
		} else {
			// Reached for a new subject, or for a certificate equal by compareTo to the stored
			// one, which it replaces.
			allCerts.put(cert.getSubject(), cert);
		}
		C_Logger.debug("\t" + cert.getSubjectName() + "\tSertifika Listesine Eklendi.");
		// CA certificates without a subject key identifier stay only in allCerts, so getIssuerCert
		// cannot find them.
		if (cert.isCA()) {
			final T_SubjectKeyIdentifier ski = (T_SubjectKeyIdentifier) cert
					.getExtension(T_Extension.CESubjectKeyIdentifier);
			if (ski != null) {
				CACerts.put(ski.getKeyIdentifier(), cert);
				C_Logger.info("\t" + cert.getSubjectName() + "\tSertifika Otoriteleri Listesine Eklendi.");
			}
		}
	}

	/**
	 * When the subject is known, the alternate key built the same way as in addCert is tried
	 * first, so a second, differing certificate with that subject wins over the first. An unknown
	 * subject gives null.
	 */
	public C_Certificate getCertBySubject(final C_Name subjectName) {
		if (allCerts.get(subjectName) != null) {
			try {
				final C_Name sub = new C_Name(new C_DERObject(subjectName.encodeDER()));
				sub.set("2.5.4.11", subjectName.commonName().replace(" ", ""));
				if (allCerts.get(sub) != null) {
					return allCerts.get(sub);
				}
				return allCerts.get(subjectName);
			} catch (final Exception e1) {
				return allCerts.get(subjectName);
			}
		}
		return allCerts.get(subjectName);

	}

	/**
	 * Linear scan in subject order that returns the first certificate whose issuer and serial
	 * compare equal; it logs an error and returns null when none does.
	 */
	public C_Certificate getCertificate(final C_IssuerSerial issuerSerial) {
		for (final C_Certificate cert : allCerts.values())
			if (cert.getIssuerSerial().compareTo(issuerSerial) == 0)
				return cert;

		C_Logger.error(issuerSerial.toString() + " Sertifikasi Sertifikalar Icerisinde Bulunamadi.");
		return null;
	}

	/**
	 * Same linear scan, matched on the other-hash value, with an error log and null on a miss.
	 */
	public C_Certificate getCertificate(final C_OtherHash otherCertHash) {
		for (final C_Certificate cert : allCerts.values())
			if (cert.getOtherHash().compareTo(otherCertHash) == 0)
				return cert;
		C_Logger.error(otherCertHash.toString() + " Sertifikasi Depodaki Sertifikalar Icerisinde Bulunamadi.");
		return null;
	}

	/**
	 * Returns the map's live values view, so later adds or reloads show through it.
	 */
	public Collection<C_Certificate> getCerts() {
		return allCerts.values();
	}

	/**
	 * Null when no loaded CA carried this key identifier.
	 */
	public C_Certificate getIssuerCert(final T_OCTETSTRING subjectKeyID) {

		return CACerts.get(subjectKeyID);
	}

	/**
	 * Steps one level up a chain by using the authority key identifier of cert as the key into
	 * CACerts; the result is null when that issuer was never loaded.
	 */
	public C_Certificate getIssuerCertFromStore(final C_Certificate cert) throws Exception {
		final T_AuthorityKeyIdentifier aki = (T_AuthorityKeyIdentifier) cert
				.getExtension(T_Extension.CEAuthorityKeyIdentifier);
		// Without the extension only a root is accepted, and a root is its own issuer.
		if (aki == null) {
			if (!cert.isRoot())
				throw new Exception(
						"Otorite Erisim Belirteci(AuthorityKeyIdentifier) uzantisi BOS ve KÖK SERTİFİKA DEĞİL. "
								+ cert.getSubjectName());
			else
				return cert;
		}
		// An extension that has no key identifier is rejected; no other field of it is used for
		// the lookup.
		final T_OCTETSTRING keyID = aki.getKeyIdentifier();
		if (keyID != null)
			return getInstance().getIssuerCert(keyID);
		else
			throw new Exception("AuthorityKeyIdentifier uzantisinda keyIdentifier degeri null .");

	}

	/**
	 * Returns the map itself, so changes made by the caller alter the store.
	 */
	public Map<C_Name, C_Certificate> getTrustedroots() {
		return trustedroots;
	}

	public boolean isInTrustedRoots(final C_Name subjectName) {
		return trustedroots.get(subjectName) != null;
	}

	/**
	 * Full reload in a fixed order: the trusted-roots folder, the certificates folder, the main
	 * zip, the trusted-roots zip, then the test zips. The finally block keeps incTabSpace and
	 * decTabSpace paired even when loading throws.
	 */
	public void loadCerts() throws Exception {
		try {
			incTabSpace();
			C_Logger.info("[<<--Güvenilir Kök Sertifikalar Yükleniyor.");
			allCerts.clear();
			CACerts.clear();
			trustedroots.clear();
			if ("true".equals(C_Properties.getProperty(loadCertsFromDisk, "true"))) {
				C_Logger.debug("  Diskten Sertifikalari Oku.");
				loadCertsFromDisk(rootsLocation, true);
				loadCertsFromDisk(certsLocation, false);
			}
			C_Logger.debug("  JAR Dosyasindan Sertifikalari Oku.");
			loadCertsFromJar();
			loadTrustedRootsFromJar();
			if ("true".equals(C_Properties.getProperty(loadTestCerts, "false"))) {
				loadTestCertsFromJar();
				loadTestTrustedRootsFromJar();
			}
		} finally {
			C_Logger.info("]>>--Güvenilir Kök Sertifikalar Yüklendi.");
			decTabSpace();
		}

	}

	/**
	 * Reads every file from the folder named by the location property, defaulting to the user's
	 * home plus trustedRoots/ or certificates/. For example, addTrustedRoots true with no
	 * roots.location set reads from <home>/trustedRoots/. Each file is handled on its own, so an
	 * unreadable one is logged and skipped without stopping the rest.
	 */
	public void loadCertsFromDisk(final String location, final boolean addTrustedRoots) {
		final String folder = C_Properties.getProperty(location,
				System.getProperty("user.home") + File.separatorChar
						+ (addTrustedRoots ? trustedRoots : certificates));
		C_Certificate cert = null;
		final String[] fileNames = C_Util.getFiles(folder);
		for (int i = 0; i < fileNames.length; i++) {
			InputStream is = null;
			try {
				incTabSpace();
				C_Logger.debug("Dosya : " + fileNames[i]);
				is = new FileInputStream(fileNames[i]);
				cert = C_CertUtil.readFromIS(is);
				C_Logger.debug("Sertifika : " + cert.getSubjectName());
				addCert(cert);
				// Files from the trusted folder that are not roots still reach allCerts but are
				// left out of trustedroots with a warning.
				if (addTrustedRoots)
					if (cert.isRoot()) {
						C_Logger.debug("\t'" + cert.getSubjectName() + "'\tGuvenilir Kok Sertifika Listesine Eklendi.");
						trustedroots.put(cert.getSubject(), cert);
					} else
						C_Logger.warn("\t'" + cert.getSubjectName() + "' (trustedRoots Dizininde ancak ) "
								+ "GUVENILIR KOK SERTIFIKA OLARAK EKLENMEDI. KOK SERTIFIKA DEGIL.");
			} catch (final Exception e) {
				C_Logger.debug("Sertifika Dosyası Okunurken HATA Oluştu!...HATA : " + e.getMessage());
				C_Logger.debug("Bu Dosya Dikkate Alınmayacak!...'" + fileNames[i] + "'");
			} finally {
				// The stream is closed per file in finally, whether parsing worked or not.
				C_Util.close(is);
				C_Logger.debug("--");
				decTabSpace();
			}
		}
	}

	/**
	 * Reads the classpath resource /certificates.zip and parses each entry as one certificate; if
	 * the resource is missing, this is logged and the method returns without adding anything.
	 */
	public void loadCertsFromJar() {
		try {
			InputStream in = null;
			try {
				in = getClass().getResourceAsStream("/certificates.zip");
			} catch (final Exception e) {
				C_Logger.error("\tcertificates.zip okunurken hata oluştu");
			}
			if (in == null) {
				C_Logger.error("certificates.zip bulunamadı");
				return;
			} else
				C_Logger.debug("\tcertificates.zip bulundu");
			java.util.zip.ZipInputStream zin = null;
			zin = new java.util.zip.ZipInputStream(in);

			java.util.zip.ZipEntry ze = null;

			while ((ze = zin.getNextEntry()) != null) {
				try {

					C_Logger.debug("\tDosya    : " + ze.getName());
					// ZipInputStream reports end of data at the end of the current entry, so this
					// reads exactly one entry's bytes.
					final C_Certificate cert = C_CertUtil.readFromIS(zin);
					C_Logger.debug("\tSertifika : " + cert.getSubjectName());
					addCert(cert);
				} catch (final Exception e) {
					// A bad entry is logged and skipped, and the loop moves on to the next entry.
					C_Logger.debug("\t" + e.getMessage());
				}
			}
			zin.close();
		} catch (final Exception e1) {
			C_Logger.error("\t" + e1.getMessage());
		}
	}

	/**
	 * Same as loadCertsFromJar for /certificatesTest.zip, except that a missing bundle is logged
	 * at info level.
	 */
	public void loadTestCertsFromJar() {
		try {
			InputStream in = null;
			try {
				in = getClass().getResourceAsStream("/certificatesTest.zip");
			} catch (final Exception e) {
				C_Logger.debug("\tcertificatesTest.zip okunurken hata oluştu");
			}
			if (in == null) {
				C_Logger.info("certificatesTest.zip bulunamadı");
				return;
			} else
				C_Logger.debug("\tcertificatesTest.zip bulundu");
			java.util.zip.ZipInputStream zin = null;
			zin = new java.util.zip.ZipInputStream(in);
			java.util.zip.ZipEntry ze = null;
			while ((ze = zin.getNextEntry()) != null) {
				try {
					C_Logger.debug("\tDosya    : " + ze.getName());
					final C_Certificate cert = C_CertUtil.readFromIS(zin);
					C_Logger.debug("\tSertifika : " + cert.getSubjectName());
					addCert(cert);
				} catch (final Exception e) {
					C_Logger.debug("\t" + e.getMessage());
				}
			}
			zin.close();
		} catch (final Exception e1) {
			C_Logger.error("\t" + e1.getMessage());
		}
	}

	/**
	 * Same as loadTrustedRootsFromJar, but for /trustedRootsTest.zip.
	 */
	public void loadTestTrustedRootsFromJar() {
		try {
			InputStream in = null;
			try {
				in = getClass().getResourceAsStream("/trustedRootsTest.zip");
			} catch (final Exception e) {
				C_Logger.error("\ttrustedRootsTest.zip okunurken hata oluştu");
			}
			if (in == null) {
				C_Logger.error("trustedRootsTest.zip bulunamadı");
				return;
			} else
				C_Logger.debug("\ttrustedRootsTest.zip bulundu");
			java.util.zip.ZipInputStream zin = null;
			zin = new java.util.zip.ZipInputStream(in);

			java.util.zip.ZipEntry ze = null;

			while ((ze = zin.getNextEntry()) != null) {
				try {
					C_Logger.debug("\tDosya    : " + ze.getName());
					final C_Certificate cert = C_CertUtil.readFromIS(zin);
					C_Logger.debug("\tSertifika : " + cert.getSubjectName());
					addCert(cert);
					if (cert.isRoot()) {
						C_Logger.info("\t" + cert.getSubjectName() + "\tGuvenilir Kok Sertifika Listesine Eklendi.");
						trustedroots.put(cert.getSubject(), cert);
					} else
						C_Logger.warn("\t'" + cert.getSubjectName() + "' (trustedRoots Dizininde ancak ) "
								+ "GUVENILIR KOK SERTIFIKA OLARAK EKLENMEDI. KOK SERTIFIKA DEGIL.");
				} catch (final Exception e) {
					C_Logger.error("\t" + e.getMessage());
					e.printStackTrace();
				}
			}
			zin.close();
		} catch (final Exception e1) {
			C_Logger.error("\t" + e1.getMessage());
		}
	}

	/**
	 * Reloads trusted roots only: trustedroots is cleared but allCerts and CACerts are not, so
	 * certificates read again go through addCert onto their existing entries. The count logged at
	 * the end is the size of allCerts, not the number of roots read.
	 */
	public void loadTrustedRoots() throws Exception {
		try {
			incTabSpace();
			C_Logger.info("[<<--Güvenilir KÖK Sertifikalar Yükleniyor.");
			trustedroots.clear();
			if ("true".equals(C_Properties.getProperty(loadCertsFromDisk, "true")))
				loadCertsFromDisk(C_CertStore.rootsLocation, true);
			C_Logger.debug("\tJAR Dosyasindan Sertifikalari Oku.");
			loadTrustedRootsFromJar();
			if ("true".equals(C_Properties.getProperty(loadTestCerts, "false")))
				loadTestTrustedRootsFromJar();
			C_Logger.debug("\tOkunan Sertifika Dosya Sayısı : " + allCerts.size());
		} finally {
			C_Logger.info("]>>--Güvenilir KÖK Sertifikalar Yüklendi.");
			decTabSpace();
		}
	}

	/**
	 * Every entry is added to allCerts through addCert; only root certificates also go into
	 * trustedroots, keyed by their plain subject.
	 */
	public void loadTrustedRootsFromJar() {
		try {
			InputStream in = null;
			try {
				in = getClass().getResourceAsStream("/trustedRoots.zip");
			} catch (final Exception e) {
				C_Logger.error("\ttrustedRoots.zip okunurken hata oluştu");
			}
			if (in == null) {
				C_Logger.error("trustedRoots.zip bulunamadı");
				return;
			} else
				C_Logger.debug("\ttrustedRoots.zip bulundu");
			java.util.zip.ZipInputStream zin = null;
			zin = new java.util.zip.ZipInputStream(in);
			java.util.zip.ZipEntry ze = null;

			while ((ze = zin.getNextEntry()) != null)
				try {
					C_Logger.debug("\tDosya    : " + ze.getName());
					final C_Certificate cert = C_CertUtil.readFromIS(zin);
					C_Logger.debug("\tSertifika : " + cert.getSubjectName());
					addCert(cert);
					if (cert.isRoot()) {
						C_Logger.info("\t" + cert.getSubjectName() + "\tGuvenilir Kok Sertifika Listesine Eklendi.");
						trustedroots.put(cert.getSubject(), cert);
					} else
						C_Logger.warn("\t'" + cert.getSubjectName() + "' (trustedRoots Dizininde ancak ) "
								+ "GUVENILIR KOK SERTIFIKA OLARAK EKLENMEDI. KOK SERTIFIKA DEGIL.");
				} catch (final Exception e) {
					C_Logger.error("\t" + e.getMessage());
					e.printStackTrace();
				}
			zin.close();
		} catch (final Exception e1) {
			C_Logger.error("\t" + e1.getMessage());
		}
	}

	/**
	 * Logs subject names in the sort order of the subject keys.
	 */
	public void printCerts() {
		C_Logger.info("Sistemde Yuklu Sertifikalar.");
		for (final C_Certificate certificate : allCerts.values())
			C_Logger.info("\tSertifika : " + certificate.getSubjectName());
	}

	/**
	 * Writes the DER encoding of cert into the directory from certs.location, or into the user's
	 * home when that property is unset. The file name is the tail of certFilePath from its last
	 * slash, slash included; for example, "a/b/c.cer" gives "/c.cer". A path with no forward slash
	 * gives the subject name plus ".crt". Failures are logged, not thrown.
	 */
	public void saveCertToFile(final String certFilePath, final C_Certificate cert) {
		try {
			String certFileName = null;
			final int lastIndexOf = certFilePath.lastIndexOf("/");
			if (lastIndexOf != -1)
				certFileName = certFilePath.substring(lastIndexOf);
			else
				certFileName = cert.getSubjectName() + ".crt";
			final File file = new File(C_Properties.getProperty(C_CertStore.certsLocation, System.getProperty("user.home"))
					+ File.separator + certFileName);
			final OutputStream fos = new FileOutputStream(file);
			try {
				fos.write(cert.encodeDER());
			} finally {
				fos.close();
			}
			C_Logger.debug(cert.getSubjectName() + " Sertifikası " + file.getAbsolutePath() + " Dosyaya Yazıldı.");
		} catch (final Exception e) {
			C_Logger.error(C_Logger.getMessage(e));
		}

	}
}
