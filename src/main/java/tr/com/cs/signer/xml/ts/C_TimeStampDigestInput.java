package tr.com.cs.signer.xml.ts;

import java.io.ByteArrayOutputStream;

import org.apache.xml.security.c14n.Canonicalizer;
import org.apache.xml.security.signature.Reference;
import org.apache.xml.security.signature.XMLSignatureInput;
import org.apache.xml.security.transforms.Transform;
import org.w3c.dom.Node;

/**
 * Collects the octets a XAdES time stamp covers: nodes canonicalized with the time stamp's
 * canonicalization algorithm, and references after their transforms.
 */
public class C_TimeStampDigestInput {

    private final String canonicalizationAlgorithmUri;

    private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();

    public C_TimeStampDigestInput(String canonicalizationAlgorithmUri) {
        this.canonicalizationAlgorithmUri = canonicalizationAlgorithmUri;
    }

    /**
     * A reference whose transforms end in a node set is canonicalized with the time stamp's
     * algorithm; octets are added as they are.
     */
    public void addReference(Reference reference) throws Exception {
        XMLSignatureInput input = reference.getContentsAfterTransformation();
        if (input.isNodeSet() || input.isElement()) {
            input = new Transform(reference.getDocument(), canonicalizationAlgorithmUri).performTransform(input, true);
        }
        bytes.write(input.getBytes());
    }

    public void addNode(Node node) throws Exception {
        Canonicalizer.getInstance(canonicalizationAlgorithmUri).canonicalizeSubtree(node, bytes);
    }

    public byte[] getBytes() {
        return bytes.toByteArray();
    }

}
