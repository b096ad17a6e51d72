/*
 * Stand-in for the closed third-party time-stamp client library (not the real library).
 * Written from its callers in this project (ts/C_TSUtil.getZDFromTUBITAK) with only the members they use.
 */
package tr.gov.tubitak.uekae.esya.api.asn.pkixtsp;

import java.util.Calendar;

import org.bouncycastle.asn1.tsp.TSTInfo;

public class ETSTInfo {

    private final TSTInfo tstInfo;

    public ETSTInfo(byte[] encoded) throws Exception {
        tstInfo = TSTInfo.getInstance(encoded);
    }

    /** genTime */
    public Calendar getTime() throws Exception {
        Calendar c = Calendar.getInstance();
        c.setTime(tstInfo.getGenTime().getDate());
        return c;
    }
}
