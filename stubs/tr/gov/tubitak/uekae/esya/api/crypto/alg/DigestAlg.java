/*
 * Stand-in for the closed third-party time-stamp client library (not the real library).
 * Written from its callers in this project (ts/C_TSUtil.getZDFromTUBITAK) with only the members they use.
 */
package tr.gov.tubitak.uekae.esya.api.crypto.alg;

public class DigestAlg {

    private static final DigestAlg SHA1 = new DigestAlg("SHA-1", "1.3.14.3.2.26");
    private static final DigestAlg SHA256 = new DigestAlg("SHA-256", "2.16.840.1.101.3.4.2.1");
    private static final DigestAlg SHA384 = new DigestAlg("SHA-384", "2.16.840.1.101.3.4.2.2");
    public static final DigestAlg SHA512 = new DigestAlg("SHA-512", "2.16.840.1.101.3.4.2.3");

    private final String name;
    private final String oid;

    private DigestAlg(String name, String oid) {
        this.name = name;
        this.oid = oid;
    }

    /** JCA name, e.g. "SHA-256". */
    public String getName() {
        return name;
    }

    /** Dotted OID of the digest algorithm. */
    public String getOID() {
        return oid;
    }

    /** Maps "SHA-256", "SHA256", "sha-1" ... to the algorithm; null when unknown. */
    public static DigestAlg fromName(String name) {
        switch (name.replace("-", "").toUpperCase()) {
            case "SHA1": return SHA1;
            case "SHA256": return SHA256;
            case "SHA384": return SHA384;
            case "SHA512": return SHA512;
            default: return null;
        }
    }
}
