/*
 * Parses the stream namespace-aware, turns each Id attribute into a DOM ID, then checks every
 * ds:Signature in document order and gives one C_XMLValidateInfo for each. For each signature, the
 * KeyInfo certificate, the form and any SigningTime are recorded first, then the signature value
 * is checked. Only when the value holds are the signature, sig-refs and archive time stamps
 * verified, in that order, through one shared default provider. A failure inside one signature
 * marks only that entry INVALID with a message, while read and parse errors are thrown to the
 * caller.
 */
package tr.com.cs.signer.xml;

import java.io.InputStream;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;

import javax.xml.datatype.DatatypeFactory;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.xml.security.Init;
import org.apache.xml.security.c14n.Canonicalizer;
import org.apache.xml.security.signature.XMLSignature;
import org.apache.xml.security.utils.Constants;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import tr.com.cs.signer.xml.SignPropsConstants.XMLSignType;
import tr.com.cs.signer.xml.SignPropsConstants.XMLSignValidationType;
import tr.com.cs.signer.xml.ts.C_ArchiveTimeStampVerifier;
import tr.com.cs.signer.xml.ts.C_DefaultTimeStampVerificationProvider;
import tr.com.cs.signer.xml.ts.C_SigRefsTimeStampVerifier;
import tr.com.cs.signer.xml.ts.C_SignatureTimeStampData;
import tr.com.cs.signer.xml.ts.C_SignatureTimeStampVerifier;
import tr.com.cs.signer.xml.ts.C_TimeStampVerificationProvider;

/**
 * Validates every ds:Signature of an XML document with Apache Santuario: the signature value and
 * references with the certificate of its KeyInfo, then the XAdES (1.3.2) SigningTime and time
 * stamps.
 */
public class C_XMLValidater {

    private C_XMLValidater() {
    }

    /**
     * Returns an empty list when the document holds no signature element. Nested
     * counter-signatures are found too and get their own entries.
     */
    public static List<C_XMLValidateInfo> validate(InputStream is) throws Exception {
        // Santuario's algorithms and resolvers must be registered before any XMLSignature is built
        // from the DOM.
        Init.init();
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        // Needed because every lookup below matches on namespace URI and local name.
        dbf.setNamespaceAware(true);
        Document doc = dbf.newDocumentBuilder().parse(is);
        // Must run before any XMLSignature is built, or same-document references to an Id cannot
        // be found.
        markIds(doc.getDocumentElement());

        List<C_XMLValidateInfo> sonuc = new ArrayList<C_XMLValidateInfo>();
        // Searches the whole tree, so a counter-signature inside another signature's properties is
        // listed after its parent.
        NodeList signatures = doc.getElementsByTagNameNS(Constants.SignatureSpecNS, Constants._TAG_SIGNATURE);
        for (int i = 0; i < signatures.getLength(); i++) {
            sonuc.add(validate(doc, (Element) signatures.item(i)));
        }
        return sonuc;
    }

    private static C_XMLValidateInfo validate(Document doc, Element sigElem) {
        C_XMLValidateInfo info = new C_XMLValidateInfo();
        try {
            XMLSignature signature = new XMLSignature(sigElem, "");
            // The certificate is stored before any check, so an INVALID entry still names the
            // signer.
            X509Certificate cert = signature.getKeyInfo().getX509Certificate();
            info.setSigningCert(cert);
            info.setSignType(signType(sigElem));
            Element signingTime = first(sigElem, XadesConstants.XADES_NS, XadesConstants._TAG_SIGNINGTIME);
            if (signingTime != null) {
                // The text is read as xsd:dateTime. A malformed value throws, and the catch below
                // then marks the signature INVALID before its value is even checked.
                info.setComputerSigningTime(DatatypeFactory.newInstance()
                        .newXMLGregorianCalendar(signingTime.getTextContent().trim()).toGregorianCalendar().getTime());
            }
            // Santuario checks the SignedInfo signature and each reference's digest with the
            // certificate's public key. On failure the time-stamp fields stay unset.
            if (!signature.checkSignatureValue(cert)) {
                info.setStatus(XMLSignValidationType.INVALID);
                info.setHata("İmza doğrulanamadı");
                return info;
            }

            // One provider serves all three verifiers, each of which returns null when its element
            // is absent.
            C_TimeStampVerificationProvider provider = new C_DefaultTimeStampVerificationProvider();
            info.setTsSigningTime(verifyTimeStamps(new C_SignatureTimeStampVerifier(provider), doc, sigElem,
                    XadesConstants._TAG_SIGNATURETIMESTAMP));
            info.setSigRefsTime(verifyTimeStamps(new C_SigRefsTimeStampVerifier(provider), doc, sigElem,
                    XadesConstants._TAG_SIGREFSTIMESTAMP));
            info.setArchiveTsSigningTime(verifyTimeStamps(new C_ArchiveTimeStampVerifier(provider), doc, sigElem,
                    XadesConstants._TAG_ARCHIVETIMESTAMP));
            // Reached only when the value and every time stamp of all three kinds verify.
            info.setStatus(XMLSignValidationType.VALID);
        } catch (Exception e) {
            info.setStatus(XMLSignValidationType.INVALID);
            // Exceptions without a message, such as a NullPointerException, fall back to their
            // class name.
            info.setHata(e.getMessage() == null ? e.toString() : e.getMessage());
        }
        return info;
    }

    /**
     * Verifies each XAdES 1.3.2 time stamp of the given name under the signature and returns the
     * time of the last one, or null when there is none.
     */
    private static Date verifyTimeStamps(C_SignatureTimeStampVerifier verifier, Document doc, Element sigElem,
            String tag) throws Exception {
        // Overwritten on each element, so with two archive time stamps the one later in document
        // order gives the time.
        Date time = null;
        for (Element timeStamp : own(sigElem, XadesConstants.XADES_NS, tag)) {
            // Takes the first CanonicalizationMethod anywhere below the time stamp element.
            Element c14n = (Element) timeStamp.getElementsByTagNameNS(Constants.SignatureSpecNS, Constants._TAG_CANONICALIZATIONMETHOD).item(0);
            // With no CanonicalizationMethod, inclusive C14N without comments is used.
            String c14nUri = c14n == null ? Canonicalizer.ALGO_ID_C14N_OMIT_COMMENTS : c14n.getAttribute(Constants._ATT_ALGORITHM);
            C_SignatureTimeStampData data = new C_SignatureTimeStampData(c14nUri);
            NodeList tokens = timeStamp.getElementsByTagNameNS(XadesConstants.XADES_NS, XadesConstants._TAG_ENCAPSULATEDTIMESTAMP);
            for (int j = 0; j < tokens.getLength(); j++) {
                // The MIME decoder skips the line breaks that encoded tokens often carry.
                data.addTimeStampToken(Base64.getMimeDecoder().decode(tokens.item(j).getTextContent().trim()));
            }
            try {
                time = verifier.verify(data, doc, sigElem);
            } catch (Exception e) {
                // Adds the tag name so the entry's message tells which kind of time stamp failed.
                // The catch in validate turns this into INVALID.
                throw new Exception(tag + " doğrulanamadı: " + e.getMessage(), e);
            }
        }
        return time;
    }

    /**
     * The form is told by the most advanced property present.
     */
    private static XMLSignType signType(Element sigElem) {
        // Tests go from the most to the least advanced form. For example, a signature with
        // QualifyingProperties, SignatureTimeStamp and CompleteCertificateRefs stops at the
        // CompleteCertificateRefs test and is XAdES_C.
        if (first(sigElem, XadesConstants.XADES_NS, XadesConstants._TAG_QUALIFYINGPROPS) == null)
            return XMLSignType.XMLDsig;
        if (first(sigElem, XadesConstants.XADES_NS, XadesConstants._TAG_ARCHIVETIMESTAMP) != null)
            return XMLSignType.XAdES_A;
        if (first(sigElem, XadesConstants.XADES_NS, XadesConstants._TAG_CERTVALUES) != null
                || first(sigElem, XadesConstants.XADES_NS, XadesConstants._TAG_REVOCATIONVALUES) != null)
            return XMLSignType.XAdES_XL;
        if (first(sigElem, XadesConstants.XADES_NS, XadesConstants._TAG_SIGREFSTIMESTAMP) != null)
            return XMLSignType.XAdES_X;
        if (first(sigElem, XadesConstants.XADES_NS, XadesConstants._TAG_COMPLETECERTREFS) != null)
            return XMLSignType.XAdES_C;
        if (first(sigElem, XadesConstants.XADES_NS, XadesConstants._TAG_SIGNATURETIMESTAMP) != null)
            return XMLSignType.XAdES_T;
        if (first(sigElem, XadesConstants.XADES_NS, XadesConstants._TAG_SIGNATUREPOLICYIDENTIFIER) != null)
            return XMLSignType.XADES_EPES;
        return XMLSignType.XAdES_BES;
    }

    /**
     * The first own match in document order, or null.
     */
    private static Element first(Element sigElem, String ns, String tag) {
        List<Element> own = own(sigElem, ns, tag);
        return own.isEmpty() ? null : own.get(0);
    }

    /**
     * The elements of the given name that belong to the signature itself, not to a
     * counter-signature under it: those whose nearest enclosing ds:Signature is sigElem.
     */
    private static List<Element> own(Element sigElem, String ns, String tag) {
        List<Element> own = new ArrayList<Element>();
        NodeList all = sigElem.getElementsByTagNameNS(ns, tag);
        for (int i = 0; i < all.getLength(); i++) {
            Node parent = all.item(i).getParentNode();
            // Always ends: each match lies below sigElem, so the walk meets a ds:Signature at
            // sigElem at the latest. A time stamp inside a counter-signature stops at that
            // counter-signature and is left out.
            while (!Constants.SignatureSpecNS.equals(parent.getNamespaceURI())
                    || !Constants._TAG_SIGNATURE.equals(parent.getLocalName())) {
                parent = parent.getParentNode();
            }
            if (parent == sigElem) {
                own.add((Element) all.item(i));
            }
        }
        return own;
    }

    /**
     * Makes every Id attribute a DOM ID, so the references to "#Id" (SignedProperties) resolve.
     */
    private static void markIds(Element element) {
        // Only an unqualified Id is marked; an Id attribute in a namespace is not.
        if (element.hasAttributeNS(null, "Id")) {
            element.setIdAttributeNS(null, "Id", true);
        }
        // Recurses once per nesting level, so stack depth follows the element depth.
        for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child.getNodeType() == Node.ELEMENT_NODE) {
                markIds((Element) child);
            }
        }
    }

}
