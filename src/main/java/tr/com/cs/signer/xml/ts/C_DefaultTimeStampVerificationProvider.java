/*
 * Checks one encoded timestamp token against the bytes it should cover and returns the token's
 * generation time. The token is parsed as DER, its signature is verified, and the data is hashed
 * with the imprint's algorithm and compared with the imprinted hash. Any failed step throws, so a
 * returned date means every check passed.
 */
package tr.com.cs.signer.xml.ts;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Date;

import tr.com.cs.signer.attr.type.T_Attribute;
import tr.com.cs.signer.attr.value.C_TimeStampToken;
import tr.com.cs.signer.der.C_DERObject;
import tr.com.cs.signer.der.C_DerIndefLenConverter;
import tr.com.cs.signer.der.I_DER_Tags;
import tr.com.cs.signer.ts.C_TSTInfo;

public class C_DefaultTimeStampVerificationProvider implements C_TimeStampVerificationProvider {

    @Override
    public Date verifyToken(byte[] timeStampToken, byte[] tsDigestInput) throws Exception {

        C_DERObject derO = null;
        try {
            derO = new C_DERObject(timeStampToken);
        } 
        catch (Exception e) {
            // Retries only for indefinite-length encoding, converting the token to definite length
            // and parsing it again; any other failure is passed on.
            if (e.getMessage() != null && e.getMessage().contains("Indefinite LENGTH FORM not Supported in DER")) {
                C_DerIndefLenConverter derIndefLenConverter = new C_DerIndefLenConverter();
                derO = new C_DERObject(derIndefLenConverter.convert(timeStampToken));
            } else {
                throw e;
            }
        }     

        C_TimeStampToken tst = new C_TimeStampToken(T_Attribute.ETSArchiveTimestamp, derO);
        C_TSTInfo tsinf = tst.getTstInfo();

        I_DER_Tags.VALIDITY v = tst.verify();

        // Any result other than VALID rejects the token.
        if (v != I_DER_Tags.VALIDITY.VALID) {
            throw new Exception("Time-stamp token signature verification failed");
        }

        // verify imprint
        MessageDigest md;
        try {

            // The digest is looked up by the algorithm name carried in the token's imprint, so the
            // token decides which hash is used. An unknown name becomes a plain Exception carrying
            // the same message.
            md = MessageDigest.getInstance(tsinf.getMessageImprint().getHashAlgorithm().getName());

        } catch (NoSuchAlgorithmException ex) {
            throw new Exception(ex.getMessage());
        }

        // The full digest of tsDigestInput is compared byte by byte with the imprinted hash, so a
        // length mismatch also fails.
        if (!Arrays.equals(md.digest(tsDigestInput), tsinf.getMessageImprint().getHashedMessage().getValue())) {
            throw new Exception("TimeStamp hash not equal");
        }

        return tsinf.getGenTime().getValue();
    }

}
