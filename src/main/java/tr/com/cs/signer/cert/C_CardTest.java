/*
 * Manages the key stores used for signing, either a PKCS12 file or a PKCS11 smart card. A list of
 * card names and library paths lives in one comma-separated property: getSmartCards reads it, and
 * addSmartCard and removeSmartCard write it back through cardsToPropString. createKeyStore opens a
 * .pfx file directly, or builds a PKCS11 provider from inline config text and then calls
 * loadKeystore to unlock the token with the PIN. The other methods read aliases, certificates and
 * private keys from a loaded store, turning each JDK certificate into a C_Certificate by parsing
 * its DER encoding again.
 */
package tr.com.cs.signer.cert;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.StringReader;
import java.lang.reflect.Constructor;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Enumeration;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import tr.com.cs.signer.util.C_Logger;
import tr.com.cs.signer.util.C_Pair;
import tr.com.cs.signer.util.C_Util;

public class C_CardTest {
	public static final String	KSTYPE_PKCS12		= "PKCS12";

	public static final String	KSTYPE_PKCS11		= "PKCS11";

	public static final String	SUNPKCS11Class		= "sun.security.pkcs11.SunPKCS11";

	public static final String	IBMPKCS11Class		= "com.ibm.crypto.pkcs11impl.provider.IBMPKCS11Impl";

	public static final String	KSTYPE_IBMPKCS11	= "PKCS11IMPLKS";

	public static final String	smartcards			= "smart.cards";

	public static String		titleForLibrary		= "Kart Giriş";

	public static final String	EXTForPKCS12[]		= { ".pfx" };

	/**
	 * Rejects blank names or paths, names with a space and names already listed. On success the
	 * whole list is serialised again into the property and stored.
	 */
	public static C_Pair<String, String> addSmartCard(String cardName, String libraryFile) throws Exception {
		if (cardName.trim().equals("") || libraryFile.trim().equals("")) {
			throw new Exception("Kart Adi /Kutuphane Dosyasi  BOS olamaz.");
		}
		if (cardName.trim().contains(" ")) {
			throw new Exception("Kart Adi İçerisinde Boşluk KullanMAyınız.");
		}
		Map<String, String> smartCards = getSmartCards();
		if (smartCards.containsKey(cardName)) {
			throw new Exception("Kart Adi Daha Once Eklenmis.");
		}
		smartCards.put(cardName, libraryFile);
		C_Properties.setProperty(smartcards, cardsToPropString(smartCards));
		C_Properties.store("Kart Ekleme Yapildi.");

		return (new C_Pair<String, String>(cardName, libraryFile));
	}

	/**
	 * Joins entries as name,library pairs in the map's iteration order, and an empty map gives "".
	 * For {a=x.dll, b=y.dll} the result is "a,x.dll,b,y.dll". Names and paths must contain no
	 * comma for getSmartCards to pair them back correctly.
	 */
	public static String cardsToPropString(Map<String, String> smartCards) throws Exception {
		String cardsString = "";
		for (Map.Entry<String, String> smartCard : smartCards.entrySet()) {
			if (cardsString.equals("")) {
				cardsString += smartCard.getKey() + "," + smartCard.getValue();
			} else {
				cardsString += "," + smartCard.getKey() + "," + smartCard.getValue();
			}
		}
		return cardsString;
	}

	/**
	 * Any alias without a certificate is skipped. A parse failure propagates here, whereas
	 * getCerts logs it and leaves that alias out.
	 */
	public static List<C_Certificate> certificates(KeyStore keyStore) throws Exception {
		List<C_Certificate> certsList = new LinkedList<C_Certificate>();
		Enumeration<String> aliases = keyStore.aliases();
		for (; aliases.hasMoreElements();) {
			String alias = aliases.nextElement();
			C_Logger.debug("Alias : " + alias);
			X509Certificate jCert = (X509Certificate) keyStore.getCertificate(alias);
			if (jCert == null) {
				continue;
			}
			certsList.add(C_CertUtil.readFromIS(new ByteArrayInputStream(jCert.getEncoded())));
		}
		return (certsList);
	}

	/**
	 * Delegates with slot 0, so the library's default slot is used, and with no PIN, so a PKCS11
	 * store is returned unloaded.
	 */
	public static KeyStore createKeyStore(String ksType, String cardName, String libraryFile) throws Exception {
		return createKeyStore(ksType, cardName, libraryFile, 0, null);
	}

	public static KeyStore createKeyStore(String ksType, String cardName, String libraryFile, char pin[]) throws Exception {
		return createKeyStore(ksType, cardName, libraryFile, 0, pin);
	}

	/**
	 * Delegates with no PIN, so a PKCS11 store comes back registered but unloaded.
	 */
	public static KeyStore createKeyStore(String ksType, String cardName, String libFile, int slotIndex) throws Exception {
		return createKeyStore(ksType, cardName, libFile, slotIndex, null);
	}

	/**
	 * For PKCS12, libFile is the .pfx path, loaded with the password, and load errors are rethrown
	 * as a plain Exception carrying only the message. For any other type a PKCS11 provider is
	 * created and registered with Security, its key store is obtained and loadKeystore unlocks it.
	 */
	private static KeyStore createKeyStore(String ksType, String cardName, String libFile, int slotIndex, char password[]) throws Exception {
		if (ksType.equals(KSTYPE_PKCS12)) {
			KeyStore ks = KeyStore.getInstance("PKCS12");
			InputStream is = new FileInputStream(libFile);
			try {
				ks.load(is, password);
			} catch (Exception e) {
				throw new Exception(e.getMessage());
			} finally {
				// Runs whether load succeeds or fails, so the file handle is released in both
				// cases.
				C_Util.close(is);
			}
			return ks;
		} else {
			// Slot 0 is left out so the library's default slot is used. For example, ("my card",
			// "x.dll", 2) gives "name=mycard\nlibrary=x.dll\nslotListIndex=2".
			String configString = "name=" + cardName.replaceAll(" ", "") + "\nlibrary=" + libFile + (slotIndex != 0 ? "\nslotListIndex=" + slotIndex : "");

			C_Logger.debug("ConfigBytes \n" + configString);

			// The property named "PKCS11" selects the provider class by name; when it is absent
			// SunPKCS11 is used.
			String pkcs11Driver = C_Properties.getProperty(KSTYPE_PKCS11);
			if (pkcs11Driver == null) {
				pkcs11Driver = SUNPKCS11Class;
			}
			C_Logger.debug("Use PKCS11 Driver : " + pkcs11Driver);
			if (pkcs11Driver.equals(SUNPKCS11Class)) {
				// Java 9+: the installed SunPKCS11 provider is configured with the inline config
				// text ("--" prefix).
				Provider pkcs11Provider = Security.getProvider("SunPKCS11").configure("--" + configString);
				// Security.addProvider returns -1 and adds nothing when a provider with the same
				// name is already installed, but the key store below is bound to this instance
				// directly.
				Security.addProvider(pkcs11Provider);
				KeyStore keyStore = KeyStore.getInstance(KSTYPE_PKCS11, pkcs11Provider);
				loadKeystore(keyStore, password);
				return keyStore;
			} else if (pkcs11Driver.equals(IBMPKCS11Class)) {
				// Searches the public constructors for one taking a single BufferedReader, through
				// which the config text is passed.
				Class<?> ibmClass = Class.forName(IBMPKCS11Class);
				Constructor<?> constructors[] = ibmClass.getConstructors();
				Constructor<?> useConstructor = null;
				for (int i = 0; i < constructors.length; i++) {
					Class<?> paramTypes[] = constructors[i].getParameterTypes();
					if (paramTypes.length == 1 && paramTypes[0].getName().equals("java.io.BufferedReader")) {
						useConstructor = constructors[i];
						break;
					}
				}
				if (useConstructor == null) C_Logger.error(new Exception("No Constructor for " + IBMPKCS11Class + "(java.io.BufferedReader)"));

				Provider pkcs11Provider = (Provider) useConstructor.newInstance(new BufferedReader(new StringReader(configString)));
				Security.addProvider(pkcs11Provider);
				KeyStore keyStore = KeyStore.getInstance(KSTYPE_IBMPKCS11, pkcs11Provider);
				loadKeystore(keyStore, password);
				return keyStore;
			} else {
				// Any other class is created with its no-argument constructor and gets no config
				// text, so cardName, libFile and slotIndex have no effect on this path.
				Provider pkcs11Provider = (Provider) Class.forName(pkcs11Driver).newInstance();
				Security.addProvider(pkcs11Provider);
				KeyStore keyStore = KeyStore.getInstance(KSTYPE_PKCS11, pkcs11Provider);
				loadKeystore(keyStore, password);
				return keyStore;
			}
		}
	}

	/**
	 * Returns the no-th alias, counting from 1, in the store's enumeration order. With aliases [a,
	 * b, c] and no=2, the loop skips a at i=0 and returns b at i=1. With no=4 it ends with i=3 and
	 * throws "There are 3 certificates".
	 */
	public static String getCertAliasJavaKeyStore(KeyStore keyStore, int no) throws Exception {
		if (no <= 0) {
			C_Logger.error("Certificate number should start from 1");
			throw new Exception("Certificate number should start from 1");
		}
		Enumeration<String> e = keyStore.aliases();
		int i = 0;
		for (; e.hasMoreElements(); i++) {
			if (i + 1 == no) return e.nextElement();
			e.nextElement();
		}
		C_Logger.error("There are " + i + " certificates in keystore.");
		throw new Exception("There are " + i + " certificates in keystore.");
	}

	/**
	 * The TreeMap orders the result by alias. Certificates that fail to parse are logged and left
	 * out, so the map can have fewer entries than the store has aliases.
	 */
	public static Map<String, C_Certificate> getCerts(KeyStore keyStore) throws Exception {
		Map<String, C_Certificate> certsMap = new TreeMap<String, C_Certificate>();
		Enumeration<String> aliases = keyStore.aliases();
		for (; aliases.hasMoreElements();) {
			String alias = aliases.nextElement();
			X509Certificate jCert = (X509Certificate) keyStore.getCertificate(alias);
			if (jCert == null) {
				continue;
			}
			try {
				C_Certificate certificate = C_CertUtil.readFromIS(new ByteArrayInputStream(jCert.getEncoded()));
				certsMap.put(alias, certificate);
			} catch (Exception e) {
				C_Logger.error(e);
			}
		}
		return (certsMap);
	}

	/**
	 * On a miss, every available alias is logged before the exception is thrown. On a hit, the
	 * owner name and UID are logged.
	 */
	public static C_Certificate getCertsFromKeyStore(KeyStore keyStore, String alias) throws Exception {
		Certificate javaCert = keyStore.getCertificate(alias);
		if (javaCert == null) {
			C_Logger.error("No certificate with this alias '" + alias + "'");
			C_Logger.error("Available Aliases ");
			Enumeration<String> aliases = keyStore.aliases();
			while (aliases.hasMoreElements()) {
				C_Logger.error("\tAlias : " + aliases.nextElement() + "");
			}
			throw new Exception("No certificate with this alias '" + alias + "'");
		}
		C_Certificate certificate = C_CertUtil.readFromIS(new ByteArrayInputStream(javaCert.getEncoded()));
		C_Logger.debug("");
		C_Logger.info("Sertifika Sahibi    : " + certificate.getSubjectName());
		C_Logger.info("Sertifika UID       : " + certificate.getSubject().UIDNumber());
		C_Logger.debug("");

		return certificate;
	}

	/**
	 * Compares the last four characters case-insensitively with each PKCS12 extension. "card.PFX"
	 * gives PKCS12, while ".pfx" alone, which is not longer than 4, and any other path give
	 * PKCS11.
	 */
	public static String getLibraryType(String path) {
		if (path.length() > 4) {
			String ext = path.substring(path.length() - 4);
			for (int i = 0; i < EXTForPKCS12.length; i++) {
				if (ext.equalsIgnoreCase(EXTForPKCS12[i])) {
					return KSTYPE_PKCS12;
				}
			}
		}
		return KSTYPE_PKCS11;
	}

	/**
	 * A null key, meaning no key under that alias, logs all aliases and then throws.
	 */
	public static PrivateKey getPrivateKeyFromKeyStore(KeyStore keyStore, String alias, char password[]) throws Exception {
		PrivateKey privateKey = (PrivateKey) keyStore.getKey(alias, password);
		if (privateKey == null) {
			C_Logger.error("No Key with this alias '" + alias + "'");
			C_Logger.error("Available Aliases ");
			Enumeration<String> aliases = keyStore.aliases();
			while (aliases.hasMoreElements()) {
				C_Logger.error("\tAlias : " + aliases.nextElement() + "");
			}
			throw new Exception("No certificate with this alias '" + alias + "'");
		}
		return privateKey;
	}

	/**
	 * Pairs tokens two by two. "a,x.dll,b" gives {a=x.dll}, with b logged and dropped. A repeated
	 * name keeps the later library.
	 */
	public static Map<String, String> getSmartCards() throws Exception {
		Map<String, String> smartCards = new TreeMap<String, String>();
		String scardsStr = C_Properties.getProperty(smartcards, "").trim();
		if (!scardsStr.equals("")) {
			// stored as name,library,name,library,...
			String name_libfiles[] = scardsStr.split(",");
			for (int i = 0; i < name_libfiles.length; i += 2) {
				String cardName = name_libfiles[i];
				if (i + 1 < name_libfiles.length) {
					String libName = name_libfiles[i + 1];
					smartCards.put(cardName, libName);
				} else {
					C_Logger.debug(cardName + "'e ait kutuphane dosyasi yok...Dikkate Alinmadi.");
				}
			}
		}
		return smartCards;
	}

	/**
	 * With a null password the store is left uninitialised, so KeyStore calls such as aliases() on
	 * it throw KeyStoreException. A null stream is passed because a token reads its data from the
	 * device, and any load failure is reported as a wrong PIN.
	 */
	public static void loadKeystore(KeyStore keyStore, char password[]) throws Exception {
		if (password == null) {
			C_Logger.warn("Password NOT given...KeyStore NOT loaded.");
			return;
		}
		try {
			keyStore.load(null, password);
		} catch (Exception e) {
			e.printStackTrace();
			throw new Exception("Hatali PIN.");
		}
	}

	/**
	 * Opens a PKCS11 token from fixed arguments, then looks up aliases by position from 1 up to
	 * the number of parsed certificates and logs each certificate.
	 */
	public static void main(String[] args) throws Exception {
		args = new String[2];
		args[0] = "c:\\windows\\system32\\siecap11.dll";
		args[1] = "<PIN>";

		KeyStore keyStore = createKeyStore(KSTYPE_PKCS11, "cardName", args[0], args[1].toCharArray());
		Map<String, C_Certificate> certMap = getCerts(keyStore);
		for (int i = 1; i <= certMap.size(); i++) {
			String alias = getCertAliasJavaKeyStore(keyStore, i);
			getCertsFromKeyStore(keyStore, alias);
		}
	}

	/**
	 * Removing a name that is not listed changes nothing, but the property is still rewritten and
	 * stored.
	 */
	public static void removeSmartCard(String cardName) throws Exception {
		Map<String, String> smartCards = getSmartCards();
		smartCards.remove(cardName);
		C_Properties.setProperty(smartcards, cardsToPropString(smartCards));
		C_Properties.store("Card removed.");
	}

}
