/*
 * Opens a PKCS#11 token as a Java KeyStore through the JDK SunPKCS11 provider. load records slot,
 * device and PIN, then builds a KeyStoreHolder. The holder configures and registers a provider
 * from inline config text, prints diagnostics, logs into the token and logs its aliases. load
 * calls the holder once and caches the result, so keyStore() returns null until load has
 * succeeded. The configured provider is kept in a field so that a later call can deregister it
 * before registering a new one.
 */
package tr.com.cs.signer;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchProviderException;
import java.security.Provider;
import java.security.Security;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import tr.com.cs.signer.util.Serializer;

class SunPKCS11Helper {

    /**
     *
     * @param library pkcs11.so of your smart card underlying platform
     * @param device device name used in the provider name
     * @param slotIndex slot index
     * @param password PIN number of the card
     * @param extParams extra properties of the card
     */
    public void load(final String library, final String device, final int slotIndex, String password,
            Map<String, String> extParams) throws KeyStoreException,
            NoSuchProviderException {
        this.slotIndex = slotIndex;
        this.device = device;
        this.password = password;
        this.ksh = new KeyStoreHolder() {

            @Override
            public KeyStore getKeyStore() throws KeyStoreException,
                    NoSuchProviderException {
                try {
                    // Security.addProvider does not install a provider whose name is already
                    // registered, so the earlier instance is removed first.
                    if (sunPKCS11 != null) {
                        Security.removeProvider(sunPKCS11.getName());
                    }
                    // The property's text is appended verbatim as extra config lines. The default
                    // empty string leaves only a trailing newline.
                    String enabledMechanisms = System.getProperty("pkcs11.enabled.mechanisms", "");
                    // For device "card" and slot 0 the provider is named "sass-card.0". SunPKCS11
                    // prefixes "SunPKCS11-", which the KeyStore lookup below relies on.
                    String configString
                            = "name=sass-" + device + "." + slotIndex
                            + "\nlibrary=" + library
                            + "\nslotListIndex=" + slotIndex
                            + "\nshowInfo=true"
                            + "\n" + enabledMechanisms;
                    // Java 9+: the installed SunPKCS11 provider is configured with the inline
                    // config text ("--" prefix). A failure reaches the outer catch.
                    sunPKCS11 = Security.getProvider("SunPKCS11").configure("--" + configString);
                    Security.addProvider(sunPKCS11);
                    ArrayList<String> al = new ArrayList<String>();
                    for (Provider.Service svc : sunPKCS11.getServices()) {
                        al.add(svc.toString());
                    }
                    // Diagnostic dump of the provider, its config, property keys and services,
                    // written to standard output.
                    System.out.println(Serializer.serializeToXml(sunPKCS11)
                            + "\nconfig=" + configString
                            + "\nproperties=" + Serializer.serializeToXml(sunPKCS11.keySet())
                            + "\nservices=" + Serializer.serializeToXml(al)
                            + "\nservicesDetail=" + Serializer.serializeToXml(sunPKCS11.getServices())
                            + "\ninfo=" + sunPKCS11.getInfo());
                    KeyStore keyStore;
                    keyStore = KeyStore.getInstance("PKCS11", "SunPKCS11-sass-" + device + "." + slotIndex);
                    try {
                        // A null stream with the PIN logs into the token rather than reading a
                        // keystore file.
                        keyStore.load(null, password.toCharArray());
                        boolean first = true;
                        StringBuffer sbuffer = new StringBuffer();
                        sbuffer.append("PKCS11/SunPKCS11-sass-")
                                .append(device).append(".").append(slotIndex)
                                .append(" := ");
                        // Aliases are joined with ", ", giving for example
                        // "PKCS11/SunPKCS11-sass-card.0 := a, b".
                        for (String alias : Collections.list(keyStore.aliases())) {
                            if (!first) {
                                sbuffer.append(", ");
                            }
                            sbuffer.append(alias);
                            first = false;
                        }
                        String aliases = sbuffer.toString();
                        Logger.getLogger(SunPKCS11Helper.class.getName())
                                .log(Level.INFO, aliases);
                        return keyStore;
                    } catch (final Throwable ex) {
                        Logger.getLogger(SunPKCS11Helper.class.getName())
                                .log(Level.SEVERE, null, ex);
                        throw new KeyStoreException("PKCS11 by SunPKCS11-sass-"
                                + device + "." + slotIndex, ex);
                    }
                } catch (KeyStoreException kse) {
                    throw kse;
                } catch (Throwable ex) {
                    Logger.getLogger(SunPKCS11Helper.class.getName()).log(
                            Level.SEVERE,
                            "Are you running 64-bit Java on Windows?\n"
                            + "Oracle does not provide PKCS11 classes in the 64-bit Java libraries on Windows.\n"
                            + "Please check, and restart with a 32-bit Java installation.", ex);
                    System.exit(99);
                    return null;
                }
            }
        };
        // The holder runs immediately, so load itself performs the token login and its exceptions
        // reach the caller of load.
        this.keyStore = ksh.getKeyStore();
    }

    /**
     * Null until load completes.
     */
    public KeyStore keyStore() {
        return this.keyStore;
    }

    private int slotIndex = 0;
    /**
     * Kept so that a repeated getKeyStore call can remove this provider by name.
     */
    private Provider sunPKCS11 = null;
    private String device = null;
    private KeyStore keyStore = null;
    private KeyStoreHolder ksh;
    private String password;
}
