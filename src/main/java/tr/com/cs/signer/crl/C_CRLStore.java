/*
 * Keeps one process-wide cache of certificate revocation lists, grouped by issuer name and then by
 * publish time, and picks the list to use when checking a certificate at a given date. The first
 * getInstance call builds it, and building clears the map and loads lists from a disk folder and
 * then from a crls.zip classpath resource. getCRLFor chooses a cached list that is still valid at
 * a date and downloads one over http when the cache has none or its list is stale and downloading
 * is allowed. getNextCRLFor looks for a list published within one day after a date. addToCRLList,
 * removeFromCRLList and clearCrls lock the map object itself while changing it.
 */
package tr.com.cs.signer.crl;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import tr.com.cs.signer.C_TabPrintible;
import tr.com.cs.signer.cert.C_Certificate;
import tr.com.cs.signer.cert.C_CertificateList;
import tr.com.cs.signer.cert.C_Properties;
import tr.com.cs.signer.cert.ext.T_CRLNumber;
import tr.com.cs.signer.cms.C_Name;
import tr.com.cs.signer.der.C_DERObject;
import tr.com.cs.signer.der.T_TIME;
import tr.com.cs.signer.util.C_Logger;
import tr.com.cs.signer.util.C_Util;

public class C_CRLStore extends C_TabPrintible {

	/**
	 * Folder name appended to the user's home directory when the crls.location property is not
	 * set; loading and saving both use it.
	 */
	public static final String crls = "crls/";
	public static final String crlsLocation = "crls.location";

	private static C_CRLStore instance = null;

	/**
	 * Synchronized so two threads calling at once cannot both construct the store and run the disk
	 * and jar loading twice.
	 */
	public static synchronized C_CRLStore getInstance() {
		if (instance == null) {
			instance = new C_CRLStore();
		}
		return instance;
	}

	/**
	 * @param args
	 */
	public static void main(String[] args) {
		// The post-increment test runs the body for i equal to 0 and 1, so two threads call
		// getInstance at the same time. The endless sleep loop keeps the process alive while they
		// print.
		int i = 0;
		while (i++ < 2) {
			Thread t = new Thread() {
				public void run() {
					C_CRLStore.getInstance().printCRLs();
				}
			};
			t.start();
		}

		while (true) {
			try {
				Thread.sleep(1000);
			}
			catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Reads one DER object from the stream and parses it as a revocation list; the caller still
	 * owns the stream and must close it.
	 */
	public static C_CertificateList readCRLFromIS(InputStream is) throws Exception {
		C_DERObject derObject = new C_DERObject(is);
		C_CertificateList certificateList = new C_CertificateList(derObject);
		return certificateList;
	}

	/**
	 * Issuer name maps to a second map from publish time to list. Both are TreeMaps without a
	 * comparator, so C_Name and T_TIME keys are ordered by their own compareTo, and that order is
	 * the order in which the lookups below visit an issuer's lists.
	 */
	private Map<C_Name, Map<T_TIME, C_CertificateList>> revocationListsMap = new TreeMap<C_Name, Map<T_TIME, C_CertificateList>>();

	/**
	 * Private, so getInstance is the only way in; construction does all the file and resource
	 * reading before the first caller gets the instance.
	 */
	private C_CRLStore() {
		loadCrls();
	}

	/**
	 *
	 * @param newCertList
	 * @param saveDisk - yeni SIL disk kaydedilsin mi?
	 */
	public void addToCRLList(C_CertificateList newCertList, boolean saveDisk) {
		// Locks on the map object, the same lock removeFromCRLList and clearCrls take, so a change
		// to the inner maps is never interleaved with another change.
		synchronized (revocationListsMap) {
			C_Logger.debug("\tYay\u0131nlayan            : "  + newCertList.getIssuer().commonName());
			T_CRLNumber number = newCertList.getCRLNumber();
			if (number != null) {
				C_Logger.debug("\tS\u0130L Numras\u0131           : "  + number.getValue());
			}
			C_Logger.debug("\tYay\u0131n Tarihi          : "  + newCertList.getPublishDate().toString());
			if (newCertList.getTbsCertList().getNextUpdate() != null) {
				C_Logger.debug("\tSonraki Yay\u0131n Tarihi  : "  + newCertList.getTbsCertList().getNextUpdate().toString());
			}
			C_Logger.debug("\t\u0130ptal Sertifika Say\u0131s\u0131: "  + newCertList.getNumberOfRevokedCerts());

			// An issuer seen for the first time gets a new inner map holding just this list.
			Map<T_TIME, C_CertificateList> certificateListMap = revocationListsMap.get(newCertList.getIssuer());

			if (certificateListMap == null) {
				certificateListMap = new TreeMap<T_TIME, C_CertificateList>();
				certificateListMap.put(newCertList.getPublishDate(), newCertList);
				revocationListsMap.put(newCertList.getIssuer(), certificateListMap);
			} else {
				C_Logger.debug("\t\tBu Yayinciya Ait S\u0130L Listeleri Mevcut.");

				C_Logger.debug("\t\tAyni Yayin Tarihli Var mi?!...(kontrol edelim)");
				// Both branches below store the list under its publish time, so a list with the
				// same issuer and publish time as a cached one replaces it.
				C_CertificateList certificateList = certificateListMap.get(newCertList.getPublishDate());
				if (certificateList == null) {
					C_Logger.debug("\t\tAyni Yayin Tarihli Yok?!...(ekliyoruz)");
					certificateListMap.put(newCertList.getPublishDate(), newCertList);
				} else {
					C_Logger.debug("\t\tAyni Yayin Tarihli Var?!...(yenisi ile degistiriyoruz)");
					certificateListMap.put(newCertList.getPublishDate(), newCertList);
				}
			}

			// Loading from disk passes false so files just read are not written back.
			if (saveDisk) {
				saveCertificateList(newCertList);
			}

			C_Logger.info("\tSIL -> Yayinci: " + newCertList.getIssuer().commonName() +
					"\tYayin Tarihi : " + newCertList.getPublishDate().toString()
					+ "\tS\u0130L Numaras\u0131 : " + (number != null ? "" + number.getValue() : ""));
		}
	}

	public void clearCrls() {
		synchronized (revocationListsMap) {
			revocationListsMap.clear();
		}
	}

	/**
	 * Siteden yeni  bir SIL listesi indirilir ve kontrol listesine eklenir.
	 * @param cert
	 * @return  Indirilen Yeni  SIL
	 * @throws Exception
	 */
	public C_CertificateList downloadCRLFromSiteAddToRevocationList(C_Certificate cert) throws Exception {
		C_Logger.debug("Yeni S\u0130L Dosyas\u0131n\u0131 Siteden indir.");
		// Only an http revocation address is used. With none, the method returns null without
		// downloading, and getCRLFor then ends in its not-found exception unless it already holds
		// a cached list.
		String crl_url = cert.getCRL_URL("http");
		if (crl_url == null) return null;

		C_Logger.debug("S\u0130L Dosyas\u0131 Adresi : " + crl_url);

		// A download or parse failure propagates from here, so nothing is added to the map or
		// saved.
		C_CertificateList newCertificateList = C_CertificateList.downloadViaHttp(crl_url);

		addToCRLList(newCertificateList,true);

		C_Logger.debug("Yeni S\u0130L Kontrol Listesine Eklendi.");

		return newCertificateList;

	}

	/**
	 * Verilen sertifika icin istenen tarihte gecerli SIL döndürülür...
	 * Eğer sistemde uygun SIL yoksa Sertifikadaki SIL URL'inden yeni liste indirilip Kontrol Listesine eklenir ve return edilir...
	 * Uygun SIL bulunamazsa exception atılır.
	 *
	 * @param cert
	 * @param forThisDate - SIL'in geçerli olması gereken tarih
	 * @param isForVerify İmza doğrulama için mi?Yoksa setifika üretimi için?
	 * @return
	 * @throws Exception
	 */
	public C_CertificateList getCRLFor(C_Certificate cert, Date forThisDate, boolean isForVerify) throws Exception {
		// Result stays null until a cached or downloaded list is chosen; a null at the end becomes
		// an exception.
		C_CertificateList certificateList = null;
		C_Name issuer = cert.getIssuer();

		/*Sadece sistemdeki SIL'ler mi kullanılacak (siteden indirilmeden)?*/
		boolean isOnlyOffline =  false;
		// Offline-only mode applies only when the property is set to exactly "false", and then
		// only for verifying a certificate that has no time-stamping or OCSP-signing extension and
		// is not a CA. Any other value, or the "true" default, allows downloads.
		if ("false".equals(C_Properties.getProperty("download.crl.for.validation", "true"))) {
			isOnlyOffline =  isForVerify && !cert.hasTimeStampingExtension() && !cert.hasOCSPSignExtension() && !cert.isCA();
		}

		// With an empty store an online caller downloads at once; in offline mode nothing is
		// fetched and the method throws below.
		if (revocationListsMap == null || revocationListsMap.isEmpty()) {
			if (!isOnlyOffline) {
				C_Logger.error("Sistemde Bu Setifika Otoritesine '" + issuer.commonName() + "' ait S\u0130L mevcut DE\u011e\u0130L.");
				certificateList = downloadCRLFromSiteAddToRevocationList(cert);
			}
		} else {
			Map<T_TIME, C_CertificateList> certificateListsMap = revocationListsMap.get(issuer);
			if (certificateListsMap != null) {
				C_Logger.info(issuer.commonName() + " Yayincisi i\u00e7in S\u0130L'ler Mevcut.");
				C_Logger.debug(C_Util.getDateFormat().format(forThisDate) + " Tarihi Icin Uygun SIL'i Bul.");

				Collection<C_CertificateList> certificateLists = certificateListsMap.values();
				// Each list whose next publish date is after forThisDate overwrites the previous
				// pick, so the last match in the map's order wins. For forThisDate 6 Jan, a list
				// due 8 Jan matches and one due 5 Jan does not. Offline mode also needs a publish
				// date before forThisDate, so a list published 7 Jan is skipped.
				for (C_CertificateList certList : certificateLists) {
					C_Logger.debug("Uygun mu ? "+ C_Util.getDateFormat().format(forThisDate) + " < " + C_Util.getDateFormat().format(certList.getNextPublishDate().getValue()));
					if (certList.getNextPublishDate().getValue().after(forThisDate)) {
						/*Birden fazla uygun SIL varsa en son bulunan seçilir*/

						if (isOnlyOffline) {
							if (certList.getPublishDate().getValue().before(forThisDate)) {
								certificateList = certList;
								C_Logger.debug("Uygun - > " + C_Util.getDateFormat().format(forThisDate)+ " < " + C_Util.getDateFormat().format(certList.getNextPublishDate().getValue()));
							}
						} else {
							certificateList = certList;
							C_Logger.debug("Uygun - > " + C_Util.getDateFormat().format(forThisDate)+ " < " + C_Util.getDateFormat().format(certList.getNextPublishDate().getValue()));
						}
					}
				}

				if (certificateList != null) {
					C_Logger.info("Sistemdeki En Son (Sonraki Yayin Tarihi) SIL Bulundu. "
							+ C_Util.getDateFormat().format(certificateList.getNextPublishDate().getValue()));

					C_Logger.debug("Sonraki Yayin Tarihi Zamani Geldi mi?.");
					// The staleness test is against the current time, not forThisDate. If the
					// download fails or finds no http address, the cached list found above is still used.
					if (!isOnlyOffline && certificateList.getNextPublishDate().getValue().before(new Date())) {
						C_Logger.debug("Sonraki Yayin Tarihi Zamani Gelmistir. Siteden Indir.");
						try {
							// A null result (no http address) leaves the cached list in place, and
							// any exception is logged so the cached list is still returned.
							C_CertificateList newList = downloadCRLFromSiteAddToRevocationList(cert);
							if (newList != null)
								certificateList = newList;
						} catch (Exception e) {
							C_Logger.error(C_Logger.getMessage(e));
							C_Logger.error("Yeni SIL Indirmede Hata Olustu. Sistemde En Son Olani Kullanilacak.");
						}
					}

					if (certificateList != null) {
						C_Logger.info("\tYay\u0131nlayan           : " + issuer.commonName());
						C_Logger.info("\tYay\u0131n Tarihi         : "+ certificateList.getPublishDate().toString());
						C_Logger.info("\tSonraki Yay\u0131n Tarihi : " + certificateList.getNextPublishDate().toString());
						C_Logger.info("\tKontrol Edilen Tarih : "+ C_Util.getDateFormat().format(forThisDate));
					}
				} else if (!isOnlyOffline) {
					C_Logger.debug("Uygun SIL BulunaMAdi...Siteden Indirilecek.");
					certificateList = downloadCRLFromSiteAddToRevocationList(cert);
				}
			} else if (!isOnlyOffline) {
				C_Logger.info("Sistemde Bu Setifika Otoritesine '" + issuer.commonName() + "' ait S\u0130L mevcut DE\u011e\u0130L.");
				certificateList = downloadCRLFromSiteAddToRevocationList(cert);
			}
		}

		if (certificateList == null) {
			throw new Exception("Uygun S\u0130L BulunaMAdi.");
		}

		/*
		 * SIL Sonraki Yayin tarihi secilmek istenen tarihten sonra olmalıdır.
		 */
		Date nextDate = certificateList.getNextPublishDate().getValue();
		Date publishDate = certificateList.getPublishDate().getValue();

		// A downloaded list is not checked by the loop above, so this test also catches a fresh
		// list whose next publish date is already before forThisDate, such as one due 5 Jan when
		// checking 6 Jan.
		if (forThisDate.after(nextDate)) {
			String errStr = "HATA : S\u0130L Sonraki Yay\u0131n Tarihi : "
					+ C_Util.getDateFormat().format(nextDate)
					+" Sorgulanan Tarihten " + C_Util.getDateFormat().format(forThisDate) + " Once Oldugu Icin Kullanilamaz.";
			C_Logger.error(errStr);
			throw new Exception(errStr);
		} else if (isOnlyOffline) {
			// Calendar.DATE adds one calendar day in the default time zone. For forThisDate 6 Jan
			// 10:00 the limit is 7 Jan 10:00, and a list published after that is refused.
			Calendar cal = Calendar.getInstance();
			cal.setTime(forThisDate);
			cal.add(Calendar.DATE, 1);
			if (publishDate.after(cal.getTime())) {
				String errStr = "HATA : S\u0130L Yay\u0131n Tarihi : "
						+ C_Util.getDateFormat().format(publishDate)
						+" Sorgulanan Tarihten " + C_Util.getDateFormat().format(forThisDate) + " 24 Saatten Daha Sonra Oldugu Icin Kullanilamaz.";
				C_Logger.error(errStr);
				throw new Exception(errStr);
			}
		}

		return certificateList;
	}

	/**
	 * Bir SIL Identifier'ın ilgili SIL'ini sistemdeki listelerden döndürür...
	 *
	 * @param crlIdentifier
	 * @return
	 * @throws Exception
	 */
	public C_CertificateList getCRLFor(C_CrlIdentifier crlIdentifier) throws Exception {
		// Indentation goes up for this lookup's log lines, and the finally block lowers it again
		// even when the lookup fails.
		incTabSpace();
		try {
			C_Logger.debug(crlIdentifier.toString() + " Ait Iptal Listesi Sistemde Araniyor.");
			C_Name crlissuer = crlIdentifier.getCrlissuer();
			// The lookup is exact: the identifier's issuer and issued time must equal the issuer
			// name and publish time addToCRLList used as keys.
			Map<T_TIME, C_CertificateList> certificateListsMap = revocationListsMap.get(crlissuer);
			C_Logger.doAssert(certificateListsMap != null, (crlissuer.toString() + " Tarafindan Yayinlanan Bir Iptal Listesi YOK."));
			C_CertificateList certificateList = certificateListsMap.get(crlIdentifier.getCrlIssuedTime());
			C_Logger.doAssert(certificateList != null, crlIdentifier.toString() + " Ait Iptal Listesi Mevcut DEGIL.");
			return certificateList;
		}
		finally {
			decTabSpace();
		}
	}

	/**
	 * Bu Sertifikayi Iptal Eden Bir Sonraki SIL bulunacak...Yayinciya ait SIL'ler var ama uygun olan yoksa exception!...
	 *
	 * @param cert
	 * @param forThisDate - Bu tarihten sonraki 24 saat içinde yayınlanan SIL aranır...
	 * @return
	 * @throws Exception
	 */
	public C_CertificateList getNextCRLFor(C_Certificate cert, Date  forThisDate) throws Exception {
		// Returns null with no exception when the issuer has no cached lists, but throws when the
		// issuer has lists and none falls in the window. This method never downloads.
		C_CertificateList certificateList = null;
		C_Name issuer = cert.getIssuer();

		if (revocationListsMap != null) {
			Map<T_TIME, C_CertificateList> certificateListsMap = revocationListsMap.get(issuer);

			if (certificateListsMap != null) {

				C_Logger.info(issuer.commonName() + " Yayincisi \u0130\u00e7in S\u0130L'ler Mevcut.");
				C_Logger.debug(C_Util.getDateFormat().format(forThisDate) + " Tarihi Icin Uygun Bir Sonraki ilk SIL'i Bul.");

				Collection<C_CertificateList> certificateLists = certificateListsMap.values();
				for (C_CertificateList certList : certificateLists) {
					C_Logger.debug("Uygun mu ? "+ C_Util.getDateFormat().format(forThisDate)
							+ " < " + C_Util.getDateFormat().format(certList.getPublishDate().getValue())
							+ " / " + C_Util.getDateFormat().format(certList.getPublishDate().getValue())
							+ " < " + C_Util.getDateFormat().format(forThisDate) +" + 24 saat");
					// The window is open at both ends: publish strictly after forThisDate and
					// strictly before forThisDate plus one calendar day. For 6 Jan 12:00, a list
					// published 6 Jan 18:00 fits, while ones published exactly 6 Jan 12:00 or 7
					// Jan 12:00 do not.
					if (certList.getPublishDate().getValue().after(forThisDate)) {
						Date publishDate = certList.getPublishDate().getValue();

						/*Yayin Tarihi Date +  24 saatten daha uzakta olmamalı*/
						Calendar cal = Calendar.getInstance();
						cal.setTime(forThisDate);
						cal.add(Calendar.DATE, 1);
						if (publishDate.before(cal.getTime())) {
							/*Birden fazla uygun SIL varsa en son bulunan seçilir*/
							certificateList = certList;
							C_Logger.debug("Uygun - > " + C_Util.getDateFormat().format(forThisDate)
									+ " < " + C_Util.getDateFormat().format(certList.getPublishDate().getValue())
									+ " / " + C_Util.getDateFormat().format(certList.getPublishDate().getValue())
									+ " < " + C_Util.getDateFormat().format(forThisDate) +" + 24 saat");
						}
					}
				}

				if (certificateList == null) {
					C_Logger.error("HATA : Uygun Sonraki SIL BulunaMAdi.");
					throw new Exception("HATA : Uygun Sonraki SIL BulunaMAdi.");
				} else {
					C_Logger.info("Sistemdeki En Yak\u0131n Yayin Tarihli Bir Sonraki SIL Bulundu. "
							+ C_Util.getDateFormat().format(certificateList.getPublishDate().getValue()));

					C_Logger.info("\tYay\u0131nlayan           : " + issuer.commonName());
					C_Logger.info("\tYay\u0131n Tarihi         : " + certificateList.getPublishDate().toString());
					C_Logger.info("\tSonraki Yay\u0131n Tarihi : " + certificateList.getNextPublishDate().toString());
					C_Logger.info("\tKontrol Edilen Tarih : " + C_Util.getDateFormat().format(forThisDate));
				}
			}
		}
		return certificateList;
	}

	/**
	 * The map is cleared first, so lists added since the last load but never saved are dropped. An
	 * exception thrown while reading the disk folder skips the jar step, because both run inside
	 * the same try.
	 */
	public void loadCrls() {
		try {
			incTabSpace();
			C_Logger.info("[<<--S\u0130L Listeleri Y\u00fckleniyor.");
			clearCrls();

			/*Diskten yükle*/
			loadCrlsFromDisk();
			/*Jardan yükle*/
			loadCrlsFromJar();

		} catch (Exception e) {
			C_Logger.error(C_Logger.getMessage(e));
		} finally {
			C_Logger.info("]>>--S\u0130L Listeleri Y\u00fcklendi.");
			decTabSpace();
		}
	}

	public void loadCrlsFromDisk() throws IOException {
		C_Logger.debug("  Diskten S\u0130L Dosyalarini Oku.");

		// The crls.location property wins, otherwise the folder is the home directory plus crls/;
		// saveCertificateList resolves the same folder.
		String folder = C_Properties.getProperty(crlsLocation,
				System.getProperty("user.home") + File.separatorChar + crls);

		// Each file is parsed on its own; one that fails to read or parse is logged at debug level
		// and skipped, and its stream is closed in the finally block.
		for (String fileName : C_Util.getFiles(folder)) {
			InputStream is = null;

			try {
				incTabSpace();

				C_Logger.debug("Dosya : " + fileName);

				is = new FileInputStream(fileName);

				C_DERObject derObject = new C_DERObject(is);
				C_CertificateList newCertList = new C_CertificateList(derObject);

				addToCRLList(newCertList,false);
				C_Logger.debug("--");
			} catch (Exception e) {
				C_Logger.debug("S\u0130L Dosyas\u0131 Okunurken HATA Olu\u015ftu!...HATA : " + e.getMessage());
				C_Logger.debug("Bu Dosya Dikkate Al\u0131nmayacak!...'" +fileName + "'");
			} finally {
				C_Util.close(is);
				decTabSpace();
			}
		}
	}

	public void loadCrlsFromJar() {
		C_Logger.info("  JAR Dosyasindan S\u0130L Dosyalarini Oku.");
		ZipInputStream zin = null;

		try {
			InputStream in = null;
			try {
				in = getClass().getResourceAsStream("/crls.zip");
			} catch (Exception e) {
				C_Logger.error("\tcrls.zip okunurken hata olu\u015ftu");
			}

			// A missing resource ends loading here, with no error thrown and the disk lists left
			// in place.
			if (in == null) {
				C_Logger.error("\tcrls.zip bulunamad\u0131");
				return;
			}

			C_Logger.debug("\tcrls.zip bulundu");

			zin = new ZipInputStream(in);
			ZipEntry ze = null;
			// Each entry is read straight from the zip stream, which ends at the entry boundary.
			// Entries are added with saving on, so they are also written to the disk folder, and a
			// disk list with the same issuer and publish time is replaced by the jar copy.
			while ((ze = zin.getNextEntry()) != null) {
				try {
					incTabSpace();
					C_Logger.debug("\tDosya    : " + ze.getName());
					C_DERObject derObject = new C_DERObject(zin);
					C_CertificateList newCertList = new C_CertificateList(derObject);
					addToCRLList(newCertList, true);
				} catch (Exception e) {
					C_Logger.debug("\t" + e.getMessage());
				} finally {
					decTabSpace();
				}
			}

		} catch (Exception e) {
			C_Logger.error("\t" + e.getMessage());
		} finally {
			if (zin != null) {
				try {
					zin.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public void printCRLs() {
		C_Logger.debug("Sistemde Yuklu S\u0130Ller.");

		// Reads the maps without taking the lock that addToCRLList and removeFromCRLList use.
		Set<C_Name> issuers = revocationListsMap.keySet();
		for (C_Name issuer : issuers) {
			C_Logger.debug("Yay\u0131nlayan : " + issuer.commonName());
			Map<T_TIME, C_CertificateList> certificateLists = revocationListsMap.get(issuer);
			incTabSpace();
			for (C_CertificateList certificateList : certificateLists.values()) {
				C_Logger.debug("Yay\u0131n Tarihi          : " + certificateList.getPublishDate().toString());
				C_Logger.debug("\u0130ptal Sertifika Say\u0131s\u0131: " + certificateList.getNumberOfRevokedCerts());
			}
			decTabSpace();
		}
	}

	/**
	 *
	 * @param newCertList
	 */
	public void removeFromCRLList(C_CertificateList newCertList) {
		// Removal matches only on issuer and publish time, so any cached list with those keys is
		// removed even if it is a different object. An issuer left with no lists keeps its empty
		// inner map, and an unknown issuer changes nothing but is still logged.
		synchronized (revocationListsMap) {
			C_Logger.debug("\tYay\u0131nlayan            : "  + newCertList.getIssuer().commonName());
			T_CRLNumber number = newCertList.getCRLNumber();
			if (number != null) {
				C_Logger.debug("\tS\u0130L Numras\u0131           : "  + number.getValue());
			}
			C_Logger.debug("\tYay\u0131n Tarihi          : "  + newCertList.getPublishDate().toString());
			if (newCertList.getTbsCertList().getNextUpdate() != null) {
				C_Logger.debug("\tSonraki Yay\u0131n Tarihi  : "  + newCertList.getTbsCertList().getNextUpdate().toString());
			}
			C_Logger.debug("\t\u0130ptal Sertifika Say\u0131s\u0131: "  + newCertList.getNumberOfRevokedCerts());

			Map<T_TIME, C_CertificateList> certificateListMap = revocationListsMap.get(newCertList.getIssuer());

			if (certificateListMap != null) {
				C_Logger.debug("\t\tBu Yayinciya Ait S\u0130L Listeleri Mevcut.");

				C_Logger.debug("\t\tAyni Yayin Tarihli Var mi?!...(kontrol edelim)");
				C_CertificateList certificateList = certificateListMap.get(newCertList.getPublishDate());
				if (certificateList != null) {
					C_Logger.debug("\t\tAyni Yayin Tarihli Var?!...(listeden \u00e7\u0131kar\u0131l\u0131yor)");
					certificateListMap.remove(newCertList.getPublishDate());
				}
			}

			C_Logger.info("\tSIL -> Yayinci: " + newCertList.getIssuer().commonName() +
					"\tYayin Tarihi : " + newCertList.getPublishDate().toString()
					+ "\tS\u0130L Numaras\u0131 : " + (number != null ? "" + number.getValue() : ""));
		}
	}

	/**
	 * CRL listesini dosyaya kaydeder
	 *
	 * @param newCertificateList
	 */
	public void saveCertificateList(C_CertificateList newCertificateList) {
		try {
			// The file name joins the issuer common name, the publish time to the minute and the
			// CRL number. A list with no CRL number fails inside the try, so it is only logged and
			// nothing is written.
			String publishDate = new SimpleDateFormat("yyyy.MM.dd.HH.mm").format(newCertificateList.getPublishDate().getValue());
			String crlFileName = newCertificateList.getIssuer().commonName()
					+ ".date." + publishDate
					+ ".no." + newCertificateList.getCRLNumber().getValue() + ".crl";

			String certListLocation =  C_Properties.getProperty(crlsLocation, System.getProperty("user.home") + File.separatorChar + crls);
			File certListFile = new File(certListLocation + File.separator +  crlFileName);

			// The canonical folder gets a trailing separator before the prefix test, so a sibling
			// folder whose name merely starts with the same text does not pass. A common name with
			// separators or ".." that resolves outside the folder raises an IOException, which the
			// catch below logs.
			String certListDir = new File(certListLocation + File.separator).getCanonicalPath();
			if (!certListDir.endsWith(File.separator)) {
				certListDir += File.separator;
			}
			if (!certListFile.getCanonicalPath().startsWith(certListDir)) {
				throw new IOException("Ge\u00e7ersiz S\u0130L Dosya Ad\u0131 : " + crlFileName);
			}

			// The file is overwritten if it exists. Any failure is logged and not rethrown, so
			// addToCRLList callers never learn whether the save worked.
			OutputStream fos = new FileOutputStream(certListFile.getAbsolutePath());
			fos.write(newCertificateList.encodeDER());
			fos.close();

			C_Logger.debug("S\u0130L Listesi Diske Sakland\u0131...Dosya : " + certListFile.getAbsolutePath());
		}
		catch(Exception e) {
			C_Logger.error(e);
		}
	}
}
