/*
 * Stand-in for the closed third-party time-stamp client library (not the real library).
 * Written from its callers in this project (ts/C_TSUtil.getZDFromTUBITAK) with only the members they use.
 */
package tr.gov.tubitak.uekae.esya.api.asn.cms;

import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.cms.ContentInfo;

public class EContentInfo {

    private final ContentInfo contentInfo;

    public EContentInfo(byte[] encoded) throws Exception {
        contentInfo = ContentInfo.getInstance(encoded);
    }

    /** The encoded content (e.g. the SignedData of a time-stamp token). */
    public byte[] getContent() throws Exception {
        return contentInfo.getContent().toASN1Primitive().getEncoded(ASN1Encoding.DL);
    }

    public byte[] getEncoded() throws Exception {
        return contentInfo.getEncoded(ASN1Encoding.DL);
    }
}
