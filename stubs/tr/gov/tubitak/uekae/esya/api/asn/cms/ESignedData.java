/*
 * Stand-in for the closed third-party time-stamp client library (not the real library).
 * Written from its callers in this project (ts/C_TSUtil.getZDFromTUBITAK) with only the members they use.
 */
package tr.gov.tubitak.uekae.esya.api.asn.cms;

import org.bouncycastle.asn1.cms.SignedData;

public class ESignedData {

    private final SignedData signedData;

    public ESignedData(byte[] encoded) throws Exception {
        signedData = SignedData.getInstance(encoded);
    }

    public EEncapsulatedContentInfo getEncapsulatedContentInfo() {
        return new EEncapsulatedContentInfo(signedData.getEncapContentInfo());
    }
}
