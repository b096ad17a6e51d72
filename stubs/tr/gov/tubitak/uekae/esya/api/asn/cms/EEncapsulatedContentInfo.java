/*
 * Stand-in for the closed third-party time-stamp client library (not the real library).
 * Written from its callers in this project (ts/C_TSUtil.getZDFromTUBITAK) with only the members they use.
 */
package tr.gov.tubitak.uekae.esya.api.asn.cms;

import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.cms.ContentInfo;

public class EEncapsulatedContentInfo {

    private final ContentInfo encapContentInfo;

    EEncapsulatedContentInfo(ContentInfo encapContentInfo) {
        this.encapContentInfo = encapContentInfo;
    }

    /** The eContent octets (e.g. the encoded TSTInfo). */
    public byte[] getContent() {
        return ASN1OctetString.getInstance(encapContentInfo.getContent()).getOctets();
    }
}
