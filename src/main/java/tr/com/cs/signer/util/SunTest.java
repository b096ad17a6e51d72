/*
 * Reads a private key from a given KeyStore by alias and password, throwing an exception naming
 * the alias when none is found; it also holds a fixed alias, library path and password.
 */
package tr.com.cs.signer.util;

import java.security.KeyStore;
import java.security.PrivateKey;

public class SunTest {

    static String ALIAS = "eID sign";
    static String DLL = "c:\\windows\\system32\\iidp11.dll";
    static char[] PASSWORD = "<PIN>".toCharArray();

    static public  PrivateKey getPrivateKeyFromKeyStore(KeyStore keyStore, String alias, char[] password) throws Exception {
        // KeyStore.getKey returns null when the alias does not exist or is not a key entry, and
        // that case is turned into an exception below.
        PrivateKey privateKey = (PrivateKey) keyStore.getKey(alias, password);
        if (privateKey == null) {
            throw new Exception("No Key with this alias '" + alias + "'");
        }
        return privateKey;
    }

    /**
     * @param args the command line arguments
     */
    public static void main(String[] args) throws Exception {
    }
}
