/*
 * Keeps process-wide signer settings in one static java.util.Properties that is read from an XML
 * properties file. On class load, the static block logs a banner and loads the file, creating it
 * with default directory locations if it is missing. It then schedules an hourly cleanup task and
 * validates the configured hash algorithms. Two-argument lookups fall back from the file to JVM
 * system properties and then to a caller default, logging a missing key only once. Every
 * setProperty call rewrites the whole file at once.
 */
package tr.com.cs.signer.cert;

import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;
import java.util.Timer;

import tr.com.cs.signer.cms.C_AlgorithmIdentifier;
import tr.com.cs.signer.util.C_GarbageCollector;
import tr.com.cs.signer.util.C_Logger;
import tr.com.cs.signer.util.C_Util;

public class C_Properties {

    /**
     * 60 * 60 * 1000 = 3,600,000 ms, one hour, used as both the first delay and the repeat
     * interval of the cleanup task.
     */
    private static final long GC_PERIOD = 60 * 60 * 1000;
    public static final String PRM_ADD_PLOICY_FOR_EPES = "addPolicyForEPES";
    public static final String PRM_ADD_POLICY_AFTER_SIGNING_CERTIFICATE = "addPolicyAfterSigningCertificate";
    public static final String PRM_ADD_SIGNING_TIME = "addSigningTime";
    /**
     * *
     * CRL iptal kontrolünü tamamen kapatır.
     */
    public static final String PRM_BY_PASS_CRL_CHECK = "bypass.CRL.check";
    /**
     * **
     * GC için
     */
    public static final String PRM_CONTENT_FILE_TIME = "contentFileLifeTime";
    /**
     * **
     * GC için
     */
    public static final String PRM_CRL_FILE_LIFE_TIME = "crlFileLifeTime";
    public static final String PRM_DOWNLOAD_ONLINE_CRL_FOR_VALIDATION = "download.crl.for.validation";
    /**
     * Private key read only by the static block to pick hashAlgoritm.
     */
    private static final String PRM_HASH_ALGORITM = "hash.algorithm";
    /**
     * **
     * Bir imzada eklenebilecek maksimum imzalayan sayısı
     */
    public static final String PRM_MAX_NUMBER_OF_SIGNER = "maxNumberOfSigner";
    public static final String PRM_NEXT_CRL_VALIDATION_ACTIVE = "next.crl.validation.active";
    public final static String PRM_TEST_CERTS_VALID = "CSSigner.test.sertifikalari.gecerli";
    /**
     * **
     * TSA nın hash algoritmasını belirliyor.
     */
    private static final String PRM_TIME_STAMP_HASH_ALGORITM = "timestamp.hash.algorithm";
    public static final String PRM_USE_TIME_STAMP_FOR_VALIDATION = "useTimeStampForValidation";
    /**
     * *
     * İmza atmadan önce imzalayanın sertifikasını kontrol ettirir.
     */
    public static final String PRM_VALIDATE_BEFORE_SIGN = "validate.before.sign";
    /**
     * Recomputed in the static block only when the configured algorithm is accepted. It stays true
     * when that algorithm is rejected or when loading throws first.
     */
    @Deprecated
    public static boolean USESHA256 = true;
    @Deprecated
    public static final String addPolicyAfterSigningCertificate = "addPolicyAfterSigningCertificate";
    @Deprecated
    public static final String addPolicyForEPES = "addPolicyForEPES";
    private static String buildDate = "03.12.2019";
    @Deprecated
    public static final String byPassCRLCheck = "bypass.CRL.check";

    @Deprecated
    public static final String contentFileLifeTime = "contentFileLifeTime";
    /**
     * **
     * GC için - Deprecated
     */
    @Deprecated
    public static final String crlFileLifeTime = "crlFileLifeTime";
    @Deprecated
    public static final String downloadOnlineCRLForValidation = "download.crl.for.validation";
    /**
     * Replaced only when the configured name passes C_AlgorithmIdentifier.createAlgorithm.
     * Otherwise this default remains.
     */
    public static String hashAlgoritm = "SHA-256";

    /**
     * Comes from the JVM system property alone, never from the properties file.
     */
    public static boolean isTestCertsValid = false;

    /**
     * *
     * Deprecated - PRM_MAX_NUMBER_OF_SIGNER
     */
    @Deprecated
    public static final String maxNumberOfSigner = "maxNumberOfSigner";
    @Deprecated
    public static final String nextCRLValidationActive = "next.crl.validation.active";

    /**
     * *
     * Properties Parametreleri
     */
    private static String propFileName = "cssign.properties";

    /**
     * Calling setPropFile first triggers the static block, which has already loaded from this
     * default path. A new path therefore affects only later load() and store() calls, and load()
     * replaces it with cssign.prop.path/cssign.properties when that file opens.
     */
    private static String propFile = System.getProperty("user.home") + "/" + propFileName;
    /**
     * Shared by every static method. setProperties swaps the whole object, and later setProperty
     * and store calls write the swapped one to propFile.
     */
    private static Properties props = new Properties();
    /**
     * Falls back to hashAlgoritm, not to this literal, when the configured timestamp algorithm is
     * rejected.
     */
    public static String timeStampHashAlgoritm = "SHA-256";
    /**
     * Overwritten in the static block by the jar manifest's implementation version, which Package
     * returns as null when the manifest has none.
     */
    private static String version = "7.1.705";

    @Deprecated
    public static final String testCertsValid = "CSSigner.test.sertifikalari.gecerli";

    /**
     * *
     * Deprecated - PRM_USE_TIME_STAMP_FOR_VALIDATION
     */
    @Deprecated
    public static final String useTimeStampForValidation = "useTimeStampForValidation";

    /**
     * *
     * Tanımlı olmayan her anahtar için uyarı bir defa ekrana yazılır.
     */
    private static Set<String> warnedKeys = new HashSet<String>();

    /**
     * Burada properties parametreleri initialize ediliyor.
     */
    static {

        // Order matters. load must run before startGarbageCollector and the algorithm lookups
        // because they read through getProperty. An IOException from load skips all remaining
        // steps, so the timer is not scheduled and every field keeps its declared default.
        try {
            version = C_Properties.class.getPackage().getImplementationVersion();
            String.format("Version : %s", version);

            // Each banner call is logged separately, so the fixed title and the version appear as
            // two pieces of ASCII art.
            C_Logger.info(banner("Demo Signing Toolkit"));
            C_Logger.info(banner(version));

            C_Properties.load();
            C_Properties.startGarbageCollector();
            {
                // The name is accepted only if createAlgorithm does not throw. For example,
                // "SHA-512" accepted gives hashAlgoritm = "SHA-512" and USESHA256 = false. A
                // rejected name leaves both unchanged and logs a warning.
                String algorithm = C_Properties.getProperty(C_Properties.PRM_HASH_ALGORITM, "SHA-256");
                try {
                    C_AlgorithmIdentifier.createAlgorithm(algorithm);
                    hashAlgoritm = algorithm;
                    C_Logger.debug("HASH ALGORITM : " + hashAlgoritm);
                    USESHA256 = "SHA-256".equals(hashAlgoritm);
                } catch (Exception e) {
                    C_Logger.warn("'" + C_Properties.PRM_HASH_ALGORITM + "' parametre değeri hatalı :  (" + algorithm + "). " + hashAlgoritm + " kullanılacak.");
                }
            }
            {
                // Validated the same way. A rejected value makes timestamps use whatever
                // hashAlgoritm ended up as in the block above.
                String tsalgorithm = C_Properties.getProperty(C_Properties.PRM_TIME_STAMP_HASH_ALGORITM, "SHA-256");
                try {
                    C_AlgorithmIdentifier.createAlgorithm(tsalgorithm);
                    timeStampHashAlgoritm = tsalgorithm;
                    C_Logger.debug("TIMESTAMP HASH ALGORITM : " + timeStampHashAlgoritm);
                } catch (Exception e) {
                    timeStampHashAlgoritm = hashAlgoritm;
                    C_Logger.warn("'" + C_Properties.PRM_TIME_STAMP_HASH_ALGORITM + "' parametre değeri hatalı :  (" + tsalgorithm + "). " + timeStampHashAlgoritm + " kullanılacak.");
                }
            }
            // Only the exact lowercase string "true" enables test certificates. "TRUE" or "yes"
            // leave it false.
            isTestCertsValid = "true".equals(System.getProperty(PRM_TEST_CERTS_VALID));
        } catch (IOException e) {
            C_Logger.error(e);
        }
    }

    /**
     * Draws the text in white onto a 288x32 black image with its baseline at y=24, then turns each
     * pixel row into characters. A null argument returns an empty string before any drawing, and
     * any Throwable, such as a failure to create graphics, returns the plain text.
     */
    public static String banner(String what) {
        try {
            if (what == null) {
                return "";
            }

            BufferedImage image = new BufferedImage(288, 32, BufferedImage.TYPE_INT_RGB);

            //  Get graphics object for the image
            Graphics g = image.getGraphics();

            // Perform graphics
            g.setFont(new Font("sans", Font.PLAIN, 12));
            Graphics2D graphics = (Graphics2D) g;

            graphics.drawString(what, 1, 24);

            ByteArrayOutputStream baos = new ByteArrayOutputStream();

            PrintWriter printWriter = new PrintWriter(baos);

            // Render the drawn text as ASCII art, skipping empty rows
            for (int y = 0; y < 32; y++) {
                StringBuilder sb = new StringBuilder();
                for (int x = 0; x < 288; x++) {
                    // A new TYPE_INT_RGB image starts black, which getRGB reports as -16777216.
                    // Those pixels become spaces, pure white (-1) becomes '@', and the
                    // anti-aliased shades in between become 'o'. Text wider than 288 pixels is cut
                    // off at the right edge.
                    sb.append(image.getRGB(x, y) == -16777216 ? " " : image.getRGB(x, y) == -1 ? "@" : "o");
                }

                // Rows with no drawn pixels are dropped and trailing spaces are trimmed, so only
                // the text's own height is printed.
                if (!sb.toString().trim().isEmpty()) {
                    printWriter.println(sb.toString().replaceAll("\\s+$", ""));
                }
            }
            printWriter.close();
            baos.close();
            // The leading newline puts the art on its own lines after the logger's prefix.
            return "\n" + baos.toString("ASCII");
        } catch (Throwable e) {
            return what;
        }
    }

    public static void setPropFile(String propFile) {
        C_Properties.propFile = propFile;
    }

    public static String getPropFileName() {
        return propFileName;
    }

    /**
     * Properties nesnesi doldurulmuş ise burada set edilebilir.
     *
     * @param prop
     */
    public static void setProperties(Properties prop) {
        // warnedKeys is not reset, so keys already reported missing stay silent even if the new
        // object also lacks them.
        props = prop;
    }

    /**
     * *
     * cssign.properties dosyasından değer döner.
     */
    public static String getProperty(String key) {
        // Unlike the two-argument form, this has no system-property fallback and returns null for
        // a missing key. The set records the key so the message is logged only on the first miss.
        if (props.getProperty(key) == null) {
            if (!warnedKeys.contains(key)) {
                C_Logger.info("'" + key + "' Özelliği Tanımlı Değil.");
            }
            warnedKeys.add(key);
        }
        return props.getProperty(key);
    }

    /**
     * *
     * cssign.properties dosyasından değer döner; yoksa Environment değeri,
     * o da yoksa varsayılan değer kullanılır.
     */
    public static String getProperty(String key, String defaultValue) {
        // Lookup order: file value, then the JVM system property (System.getProperty, not OS
        // environment variables), then defaultValue. For example, a key absent from the file with
        // -Dkey=x returns "x", and with neither set it returns the caller's default.
        if (props.getProperty(key) == null) {
            if (System.getProperty(key) == null) {
                if (!warnedKeys.contains(key)) {
                    C_Logger.info("'" + key + "' özelliği'" + propFile + "' ve Environmentte Tanımlı Değil, Varsayılan Değer Kullanılacak - '" + defaultValue + "'.");
                }
            } else {
                defaultValue = System.getProperty(key);
                if (!warnedKeys.contains(key)) {
                    C_Logger.info("'" + key + "' özelliği'" + propFile + "' Tanımlı Değil, Environment Değeri Kullanılacak -'" + defaultValue + "'.");
                }
            }
            // Recorded whichever branch ran, so at most one message is logged per key for the life
            // of the class.
            warnedKeys.add(key);
        }
        // Returns the file value when present. Otherwise it returns defaultValue, which may have
        // been replaced by the system property above.
        return props.getProperty(key, defaultValue);
    }

    /**
     * Properties parametesini yükler ve cssign.properties yok ise dosyayı oluşturur.
     */
    public static void load() throws IOException {
        // Tries cssign.prop.path/cssign.properties first, then propFile. If neither opens, it
        // creates the directories, writes a new file with location settings and reads that file
        // back. The file must use the XML properties format. A file read from cssign.prop.path
        // becomes propFile, so later stores go back to it.
        InputStream is = null;
        // With cssign.prop.path unset, string concatenation yields a path beginning with "null".
        // The open fails and the catch only logs, leaving is null.
        try {
            is = new FileInputStream(System.getProperty("cssign.prop.path") + "/" + propFileName);
            // Reassigned only after the open succeeds, so a bad cssign.prop.path never changes
            // where later stores write.
            propFile = System.getProperty("cssign.prop.path") + "/" + propFileName;
        } catch (Exception e) {
            C_Logger.info("cssign.prop.path degiskeni tanimli degil, standart degerler ile devam edilecek");
        }
        // Chains the mkdir results. After the first failure, the remaining directories are not
        // attempted and the flag stays false.
        boolean isFilesCreated = true;
        try {
            if (is == null) {
                is = new FileInputStream(propFile);
            }
        } catch (FileNotFoundException e1) { //properties file yok ise initial load loc. yarat.

            // replaceAll strips the slash, so each location is a plain folder directly under the
            // home directory, such as <home>/trustedRoots.
            String rootsLoc = System.getProperty("user.home") + "/" + "trustedRoots/".replaceAll("/", "");
            String certsLoc = System.getProperty("user.home") + "/" + "certificates/".replaceAll("/", "");
            String crlsLoc = System.getProperty("user.home") + "/" + "crls/".replaceAll("/", "");
            String ocspsLoc = System.getProperty("user.home") + "/" + "ocsps/".replaceAll("/", "");

            File f = new File(rootsLoc);
            if (!f.exists())
                isFilesCreated = f.mkdir();

            f = new File(certsLoc);
            if (!f.exists() && isFilesCreated)
                isFilesCreated = f.mkdir();

            f = new File(crlsLoc);
            if (!f.exists() && isFilesCreated)
                isFilesCreated = f.mkdir();

            f = new File(ocspsLoc);
            if (!f.exists() && isFilesCreated)
                isFilesCreated = f.mkdir();

            // After any failed mkdir, the roots, certs and crls locations point at the home
            // directory itself.
            if (!isFilesCreated) {
                rootsLoc = System.getProperty("user.home");
                certsLoc = System.getProperty("user.home");
                crlsLoc = System.getProperty("user.home");
            }

            // Each setProperty call rewrites propFile, so the file exists before it is reopened
            // below. The explicit store then writes the same content again under a first-creation
            // comment. store only logs write errors, so an unwritable location surfaces as a
            // FileNotFoundException from the reopen.
            C_Properties.setProperty("roots.location", rootsLoc);
            C_Properties.setProperty("certs.location", certsLoc);
            C_Properties.setProperty("crls.location", crlsLoc);
            C_Properties.setProperty("ocsps.location", ocspsLoc);
            C_Properties.store("Ilk Olusturma");

            is = new FileInputStream(propFile);
        }

        try {
            // The file must be in the XML properties format. Entries are added to the current
            // props, and keys absent from the file are kept rather than cleared.
            props.loadFromXML(is);
        } catch (IOException e) {
            throw e;
        } finally {
            C_Util.close(is);
        }

    }

    /**
     * Persists at once: every call writes the full property set to propFile, and a failed write is
     * only logged.
     */
    public static void setProperty(String key, String value) {
        props.setProperty(key, value);
        C_Properties.store(key + " - " + value + " degerine set edildi.");
    }

    /**
     * Both lifetimes are read as strings and parsed. If either parse fails, both revert to 15 and
     * 2. For example, crlFileLifeTime="abc" with contentFileLifeTime="30" still gives 15 and 2.
     * The deprecated key constants used here hold the same strings as the matching PRM_ keys.
     */
    public static void startGarbageCollector() {
        C_Logger.debug("GarbageCollector zamanlanıyor.");
        String fileLifeTimeStr = C_Properties.getProperty(contentFileLifeTime, "15");
        String crlFileLifeTimeStr = C_Properties.getProperty(crlFileLifeTime, "2");
        int contentFileLifeTime = 15;
        int crlfileLifeTime = 2;
        if ((fileLifeTimeStr != null)
                && (fileLifeTimeStr.length() > 0)) {
            try {
                contentFileLifeTime = Integer.parseInt(fileLifeTimeStr);
                crlfileLifeTime = Integer.parseInt(crlFileLifeTimeStr);
            } catch (Exception e) {
                contentFileLifeTime = 15;
                crlfileLifeTime = 2;
            }
        }

        //Start background thread, runs hourly.
        Timer timer = new Timer(true);
        // Timer(true) runs on a daemon thread, so it does not keep the JVM alive. Each call
        // creates a separate timer, and the first run comes one period after scheduling.
        timer.schedule(new C_GarbageCollector(contentFileLifeTime, crlfileLifeTime), GC_PERIOD, GC_PERIOD);
        C_Logger.debug("GarbageCollector zamanlandı.");
    }

    /**
     * Writes to whatever propFile currently names and only logs failures, so callers are never
     * told that a write failed.
     */
    public static void store(String comment) {
        // storeToXML leaves the stream open, so it is closed here.
        try (FileOutputStream fos = new FileOutputStream(propFile)) {
            props.storeToXML(fos, comment);
        } catch (Exception e) {
            C_Logger.error(e);
        }
    }
}
