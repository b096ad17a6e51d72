/*
 * Stand-in for the closed third-party time-stamp client library (not the real library).
 * Written from its callers in this project (ts/C_TSUtil.getZDFromTUBITAK) with only the members they use.
 */
package tr.gov.tubitak.uekae.esya.api.infra.tsclient;

import tr.gov.tubitak.uekae.esya.api.crypto.alg.DigestAlg;

public class TSSettings {

    final String url;
    final int userId;
    final String password;
    final DigestAlg digestAlg;

    public TSSettings(String url, int userId, String password, DigestAlg digestAlg) {
        this.url = url;
        this.userId = userId;
        this.password = password;
        this.digestAlg = digestAlg;
    }
}
