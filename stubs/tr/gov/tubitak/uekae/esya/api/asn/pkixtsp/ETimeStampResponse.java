/*
 * Stand-in for the closed third-party time-stamp client library (not the real library).
 * Written from its callers in this project (ts/C_TSUtil.getZDFromTUBITAK) with only the members they use.
 */
package tr.gov.tubitak.uekae.esya.api.asn.pkixtsp;

import org.bouncycastle.tsp.TimeStampResponse;

import tr.gov.tubitak.uekae.esya.api.asn.cms.EContentInfo;

public class ETimeStampResponse {

    private static final String[] STATUS = { "granted", "grantedWithMods", "rejection", "waiting",
            "revocationWarning", "revocationNotification" };

    private final TimeStampResponse response;

    public ETimeStampResponse(TimeStampResponse response) {
        this.response = response;
    }

    /** The time-stamp token (a ContentInfo holding SignedData). */
    public EContentInfo getContentInfo() throws Exception {
        return new EContentInfo(response.getTimeStampToken().getEncoded());
    }

    public String getStatusString() {
        int status = response.getStatus();
        String s = status >= 0 && status < STATUS.length ? STATUS[status] : String.valueOf(status);
        String text = response.getStatusString();
        return text == null ? s : s + ": " + text;
    }
}
