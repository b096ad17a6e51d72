/*
 * Stand-in for the closed third-party time-stamp client library (not the real library).
 * Written from its callers in this project (ts/C_TSUtil.getZDFromTUBITAK) with only the members they use.
 */
package tr.gov.tubitak.uekae.esya.api.crypto.util;

import java.io.InputStream;
import java.security.MessageDigest;

import tr.gov.tubitak.uekae.esya.api.crypto.alg.DigestAlg;

public class DigestUtil {

    public static byte[] digest(DigestAlg alg, byte[] data) throws Exception {
        return MessageDigest.getInstance(alg.getName()).digest(data);
    }

    public static byte[] digestStream(DigestAlg alg, InputStream in) throws Exception {
        MessageDigest md = MessageDigest.getInstance(alg.getName());
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) != -1)
            md.update(buf, 0, n);
        return md.digest();
    }
}
