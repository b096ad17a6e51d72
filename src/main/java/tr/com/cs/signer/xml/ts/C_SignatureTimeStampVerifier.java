/*
 * Canonicalizes the signature's first ds:SignatureValue with the time stamp's algorithm and checks
 * every token against those bytes.
 */
package tr.com.cs.signer.xml.ts;

import java.util.Date;

import org.apache.xml.security.utils.Constants;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Verifies a SignatureTimeStamp, which covers the canonicalized ds:SignatureValue; the verifiers
 * of the other XAdES time stamps extend it.
 */
public class C_SignatureTimeStampVerifier {

    /**
     * Shared with the subclasses, which reuse it for their own digest inputs.
     */
    protected C_TimeStampVerificationProvider timeStampVerifier;

    public C_SignatureTimeStampVerifier(C_TimeStampVerificationProvider timeStampVerifier) {
        this.timeStampVerifier = timeStampVerifier;
    }

    public Date verify(C_SignatureTimeStampData propData, Document doc, Element sigElem) throws Exception {
        C_TimeStampDigestInput tsDigestInput = new C_TimeStampDigestInput(propData.getCanonicalizationAlgorithmUri());
        // Takes the first SignatureValue below sigElem in document order.
        tsDigestInput.addNode(sigElem.getElementsByTagNameNS(Constants.SignatureSpecNS, "SignatureValue").item(0));
        // Returns the time of the last token.
        return C_XMLTSUtil.verifyTokens(propData, tsDigestInput, timeStampVerifier);
    }

}
