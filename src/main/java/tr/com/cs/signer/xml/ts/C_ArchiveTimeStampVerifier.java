package tr.com.cs.signer.xml.ts;

import java.util.Date;

import org.apache.xml.security.keys.KeyInfo;
import org.apache.xml.security.signature.SignedInfo;
import org.apache.xml.security.signature.XMLSignature;
import org.apache.xml.security.utils.Constants;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import tr.com.cs.signer.xml.XadesConstants;

public class C_ArchiveTimeStampVerifier extends C_SignatureTimeStampVerifier {

    /**
     * Initialize a new verifier for ArchiveTimeStamps on XMLDSigs. 
     * 
     * @param timeStampVerifier
     */
    public C_ArchiveTimeStampVerifier(C_TimeStampVerificationProvider timeStampVerifier) {
        super(timeStampVerifier);
    }

    /**
     * Builds the archive input in this order: each SignedInfo reference, SignedInfo,
     * SignatureValue, KeyInfo if present, unsigned properties other than ArchiveTimeStamp, then
     * the selected Object elements.
     */
    @Override
    public Date verify(C_SignatureTimeStampData propData, Document doc, Element sigElem) throws Exception {
        C_TimeStampDigestInput tsDigestInput = new C_TimeStampDigestInput(propData.getCanonicalizationAlgorithmUri());

        // Descendant search, so the first SignatureValue in document order is taken; that is the
        // outer signature's own value, since nested signatures come later.
        Element sigValueElem = (Element)sigElem.getElementsByTagNameNS(Constants.SignatureSpecNS, "SignatureValue").item(0);
        XMLSignature xmlSig = new XMLSignature(sigElem, "");
        SignedInfo signedInfo = xmlSig.getSignedInfo();

        for (int i = 0; i < signedInfo.getLength(); i++) {
            tsDigestInput.addReference(signedInfo.item(i));
        }

        tsDigestInput.addNode(signedInfo.getElement());
        tsDigestInput.addNode(sigValueElem);
        KeyInfo ki = xmlSig.getKeyInfo();
        if (ki != null) {
            tsDigestInput.addNode(ki.getElement());
        }
        // Precondition: sigElem must hold UnsignedSignatureProperties in the XAdES 1.3.2
        // namespace; otherwise item(0) is null and the next line throws NullPointerException.
        Node unsignedSignaturePropertiesNode = sigElem.getElementsByTagNameNS(XadesConstants.XADES_NS, "UnsignedSignatureProperties").item(0);

        NodeList unsignedProperties = unsignedSignaturePropertiesNode.getChildNodes();

        for (int i = 0; i < unsignedProperties.getLength(); i++) {
            if (unsignedProperties.item(i).getNodeType() == Node.ELEMENT_NODE) {

                Element unsignedProperty = (Element)unsignedProperties.item(i);

                // Matched by name suffix so any prefix works; every ArchiveTimeStamp is left out,
                // including the one being verified.
                if (!unsignedProperty.getNodeName().endsWith(XadesConstants._TAG_ARCHIVETIMESTAMP)) {
                    tsDigestInput.addNode(unsignedProperty);
                }

            }
        }

        NodeList objectElements = sigElem.getElementsByTagNameNS(Constants.SignatureSpecNS, "Object");
        for (int i = 0; i < objectElements.getLength(); i++) {
            if (objectElements.item(i).getNodeType() == Node.ELEMENT_NODE) {
                // An Object is added when its first child is not an element, or when that child's
                // tag name is exactly QualifyingProperties.
                if ((objectElements.item(i).getFirstChild().getNodeType() != Node.ELEMENT_NODE)
                    || ((Element)(objectElements.item(i).getChildNodes().item(0))).getTagName()
                    .equals(XadesConstants._TAG_QUALIFYINGPROPS)) {
                    tsDigestInput.addNode(objectElements.item(i));
                }
            }
        }
        // Returns the time that verifyTokens gives for the tokens held in propData.
        Date time = C_XMLTSUtil.verifyTokens(propData, tsDigestInput, timeStampVerifier);

        return time;
    }
}
