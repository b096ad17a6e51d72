package tr.com.cs.signer.xml.ts;

import java.util.Date;

/**
 * Verifies one encoded time-stamp token against the bytes it must cover and gives its time.
 */
public interface C_TimeStampVerificationProvider {

    Date verifyToken(byte[] timeStampToken, byte[] tsDigestInput) throws Exception;

}
