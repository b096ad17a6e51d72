package tr.com.cs.signer.xml.ts;

import java.util.Arrays;
import java.util.Base64;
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
     * SignatureValue, KeyInfo if present, the unsigned properties before the ArchiveTimeStamp
     * being verified, then the Object elements other than the QualifyingProperties one.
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

                // Matched by name suffix so any prefix works; only the properties before the
                // ArchiveTimeStamp being verified (the one holding its first token) are taken,
                // earlier ArchiveTimeStamps included.
                if (unsignedProperty.getNodeName().endsWith(XadesConstants._TAG_ARCHIVETIMESTAMP)) {
                    Node token = unsignedProperty.getElementsByTagNameNS(XadesConstants.XADES_NS, XadesConstants._TAG_ENCAPSULATEDTIMESTAMP).item(0);
                    if (token != null && !propData.getTimeStampTokens().isEmpty() && Arrays.equals(
                            Base64.getMimeDecoder().decode(token.getTextContent().trim()), propData.getTimeStampTokens().get(0))) {
                        break;
                    }
                }
                tsDigestInput.addNode(unsignedProperty);

            }
        }

        NodeList objectElements = sigElem.getElementsByTagNameNS(Constants.SignatureSpecNS, "Object");
        for (int i = 0; i < objectElements.getLength(); i++) {
            if (objectElements.item(i).getNodeType() == Node.ELEMENT_NODE) {
                // Every Object is added except the one holding QualifyingProperties.
                if (((Element) objectElements.item(i)).getElementsByTagNameNS(XadesConstants.XADES_NS,
                    XadesConstants._TAG_QUALIFYINGPROPS).getLength() == 0) {
                    tsDigestInput.addNode(objectElements.item(i));
                }
            }
        }
        // Returns the time that verifyTokens gives for the tokens held in propData.
        return C_XMLTSUtil.verifyTokens(propData, tsDigestInput, timeStampVerifier);
    }
}
