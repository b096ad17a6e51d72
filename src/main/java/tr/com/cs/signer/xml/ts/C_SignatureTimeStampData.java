/*
 * Holds a signature timestamp's canonicalization URI and its tokens. It is the data type passed to
 * the timestamp verifiers, and all of its state is kept by the base class.
 */
package tr.com.cs.signer.xml.ts;

public final class C_SignatureTimeStampData extends C_BaseXAdESTimeStampData {

    public C_SignatureTimeStampData(final String canonicalizationAlgorithmUri, final byte[] tsToken) {
        super(canonicalizationAlgorithmUri, tsToken);
    }

    public C_SignatureTimeStampData(final String canonicalizationAlgorithmUri) {
        super(canonicalizationAlgorithmUri);
    }

}
