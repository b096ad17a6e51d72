/*
 * Pairs a canonicalization algorithm URI with a growable list of encoded timestamp tokens for one
 * XAdES timestamp property. The one-token constructor chains to the URI-only one, which creates
 * the list, and then adds its token.
 */
package tr.com.cs.signer.xml.ts;

import java.util.ArrayList;
import java.util.List;

public abstract class C_BaseXAdESTimeStampData {

    private final String canonicalizationAlgorithmUri;

    private final List<byte[]> timeStampTokens;

    protected C_BaseXAdESTimeStampData(final String canonicalizationAlgorithmUri, byte[] tsToken) {
        this(canonicalizationAlgorithmUri);
        timeStampTokens.add(tsToken);
    }

    protected C_BaseXAdESTimeStampData(final String canonicalizationAlgorithmUri) {
        this.canonicalizationAlgorithmUri = canonicalizationAlgorithmUri;
        timeStampTokens = new ArrayList<byte[]>(1);
    }

    public void addTimeStampToken(byte[] tsToken) {
        timeStampTokens.add(tsToken);
    }

    public String getCanonicalizationAlgorithmUri() {
        return canonicalizationAlgorithmUri;
    }

    /**
     * Returns the stored list itself, so callers see tokens added later and can change the list.
     */
    public List<byte[]> getTimeStampTokens() {
        return timeStampTokens;
    }

}
