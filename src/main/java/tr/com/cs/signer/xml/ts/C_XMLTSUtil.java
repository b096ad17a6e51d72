package tr.com.cs.signer.xml.ts;

import java.util.Date;

public class C_XMLTSUtil {

    private C_XMLTSUtil() {
    }

    /**
     * Every token must cover the digest input; the time of the last one is returned (null when
     * there is no token).
     */
    public static Date verifyTokens(C_BaseXAdESTimeStampData propData, C_TimeStampDigestInput tsDigestInput,
            C_TimeStampVerificationProvider timeStampVerifier) throws Exception {
        Date time = null;
        for (byte[] token : propData.getTimeStampTokens()) {
            time = timeStampVerifier.verifyToken(token, tsDigestInput.getBytes());
        }
        return time;
    }

}
