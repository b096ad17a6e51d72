/*
 * Command-line signer that opens a PKCS#11 token through SunPKCS11Helper, picks a certificate and
 * private key by alias, and signs a file with them. The helper builds and loads the keystore. Main
 * then searches its aliases, wraps the certificate's DER encoding and passes provider, certificate
 * and key to the file signer.
 */
package tr.com.cs.signer;

import java.security.KeyStore;
import java.security.PrivateKey;
import java.util.Enumeration;

import tr.com.cs.signer.cert.C_Certificate;
import tr.com.cs.signer.cms.C_FileSigner;
import tr.com.cs.signer.der.C_DERObject;

public class SignFileCAdES {

    /**
     * Signs a file with a key from a PKCS#11 token and writes it next to the input as .p7s.
     *
     * @param args device, library, slot index, PIN, alias, file to sign
     */
    public static void main(String[] args) throws Exception {
        SunPKCS11Helper pkcs11Helper = new SunPKCS11Helper();
        // Arguments go to load in library, device order, so args[1] is the library path and
        // args[0] the device name.
        pkcs11Helper.load(args[1], args[0], Integer.parseInt(args[2]), args[3],
                null);
        KeyStore ks = pkcs11Helper.keyStore();
        ks.load(null, args[3].toCharArray());
        Enumeration<String> aliases = ks.aliases();
        String aliasToUse = null;
        while (aliases.hasMoreElements()) {
            String alias = aliases.nextElement();
                System.out.println(alias);
            // Matching ignores case and stops at the first hit, so only aliases before the match
            // are printed.
            if (alias.equalsIgnoreCase(args[4])) {
                aliasToUse = alias;
                break;
            }
        }
        // Without a match nothing is signed and no output file is written.
        if (aliasToUse == null) {
            System.err.println("Alias not found in keystore: "+args[4]);
            return;
        }
        System.out.println("Alias found in keystore: "+args[4]);
        C_Certificate cc = new C_Certificate(new C_DERObject(ks.getCertificate(aliasToUse).getEncoded()));
        PrivateKey pk = (PrivateKey) ks.getKey(aliasToUse, args[3].toCharArray());

        C_FileSigner cs = new C_FileSigner(args[5]);
        cs.sign(ks.getProvider(), cc, pk, null);
        // The output path appends to the full input name, for example "a.pdf" becomes "a.pdf.p7s".
        cs.save(args[5] + ".p7s");
    }

}
