/*
 * Carries the canonicalization URI and tokens of an archive timestamp, with all storage and
 * behaviour coming from the base class.
 */
package tr.com.cs.signer.xml.ts;

public final class C_ArchiveTimeStampData extends C_BaseXAdESTimeStampData {

    public C_ArchiveTimeStampData(final String canonicalizationAlgorithmUri) {
        super(canonicalizationAlgorithmUri);
    }

    public C_ArchiveTimeStampData(final String canonicalizationAlgorithmUri, byte[] tsToken) {
        super(canonicalizationAlgorithmUri, tsToken);
    }

}
