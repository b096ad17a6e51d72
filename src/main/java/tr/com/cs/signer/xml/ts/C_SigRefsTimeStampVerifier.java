/*
 * Verifies SigAndRefsTimeStamp tokens by rebuilding the data they cover and passing it to the
 * shared token check. The input starts with the SignatureValue element. It is followed, in
 * document order, by each CompleteCertificateRefs, CompleteRevocationRefs and SignatureTimeStamp
 * child of UnsignedSignatureProperties, all collected into a digest input built with the
 * property's canonicalization URI.
 */
package tr.com.cs.signer.xml.ts;

import java.util.Date;

import org.apache.xml.security.utils.Constants;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import tr.com.cs.signer.xml.XadesConstants;

public class C_SigRefsTimeStampVerifier extends C_SignatureTimeStampVerifier {

	public C_SigRefsTimeStampVerifier(C_TimeStampVerificationProvider timeStampVerifier) {
		super(timeStampVerifier);
	}

	public Date verify(C_SignatureTimeStampData propData, Document doc, Element sigElem) throws Exception {
		C_TimeStampDigestInput tsDigestInput = new C_TimeStampDigestInput(propData.getCanonicalizationAlgorithmUri());
		Element sigValueElem = (Element) sigElem.getElementsByTagNameNS(Constants.SignatureSpecNS, 
											"SignatureValue").item(0);

		tsDigestInput.addNode(sigValueElem);
		// Only the first UnsignedSignatureProperties in the v1.3.2 namespace below the signature
		// element is read.
		Node unsignedSignaturePropertiesNode = sigElem.getElementsByTagNameNS(
				XadesConstants.XADES_NS, "UnsignedSignatureProperties").item(0);

		NodeList unsignedProperties = unsignedSignaturePropertiesNode.getChildNodes();

		for (int i=0; i<unsignedProperties.getLength(); i++) {
			if (unsignedProperties.item(i).getNodeType() == Node.ELEMENT_NODE) {
				Element unsignedProperty = (Element) unsignedProperties.item(i);
				// Names are matched by suffix, so any prefix is accepted. For example,
				// xades:SignatureTimeStamp is added, but a SigAndRefsTimeStamp child is not,
				// because its name ends differently.
				if (unsignedProperty.getNodeName().endsWith(XadesConstants._TAG_COMPLETECERTREFS)
						|| unsignedProperty.getNodeName().endsWith(XadesConstants._TAG_COMPLETEREVREFS)
						|| unsignedProperty.getNodeName().endsWith(XadesConstants._TAG_SIGNATURETIMESTAMP))
				{
					tsDigestInput.addNode(unsignedProperty);

				}
			}
		}
		return C_XMLTSUtil.verifyTokens(propData, tsDigestInput, timeStampVerifier);
	}

}
