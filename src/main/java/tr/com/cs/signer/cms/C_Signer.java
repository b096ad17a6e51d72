/*
 * Front end for producing a CMS SignedData. It collects certificates and CRLs, then delegates
 * signing to the wrapped C_SignedData using a given key, a keystore entry or a remote sign server.
 * The result is serialised as a ContentInfo. A timestamped signature is requested by adding an
 * empty signature-timestamp attribute before signing.
 */
package tr.com.cs.signer.cms;

import java.io.OutputStream;
import java.net.URL;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Provider;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedList;

import tr.com.cs.signer.attr.type.T_Attribute;
import tr.com.cs.signer.attr.type.T_EmptyAttr;
import tr.com.cs.signer.cert.C_Certificate;
import tr.com.cs.signer.cert.C_CertificateList;
import tr.com.cs.signer.cert.C_KeyStore;
import tr.com.cs.signer.util.C_Pair;

public abstract class C_Signer 
{
    /**
     * Captured once at construction and passed with every certificate added, so all certificates
     * share the same instant.
     */
    private Date date = new Date();
    private C_SignedData signedData;
    
    public C_Signer(C_SignedData signedData){this.signedData = signedData;}
    public void addCRL (C_CertificateList certList){signedData.addCrls(certList);}
    public void addCert(C_Certificate cert) throws Exception
    {
        signedData.addCertificate(cert,date);
    }
    public void addTSAttribute(Collection<T_Attribute> attrs)
    {
        // Only a placeholder with the signature-timestamp type is added; no token is obtained
        // here.
        attrs.add(new T_EmptyAttr(T_Attribute.ETSSignatureTimeStampToken));
    }
    protected byte[] getCMS() throws Exception
    {
        // A fresh ContentInfo wraps the current SignedData on each call, so whatever was signed or
        // added before the call is encoded. Constructing it also flags the non-CA certificates as
        // signer certificates.
        C_SignedDataContentInfo contentInfo = new C_SignedDataContentInfo(signedData);
        return contentInfo.encodeDER();
    }
    public C_SignedData getSignedData() {return signedData;}
    /**
     * İmzalamaya yardımcı
     */
    public void sign() throws Exception {sign(new LinkedList<T_Attribute>());}
    public void sign(Collection<T_Attribute> attributes) throws Exception
    {
        C_Pair<C_Certificate,PrivateKey> certAndKey = new C_Pair<C_Certificate,PrivateKey>();
        // The certificate and key come back through the pair that C_KeyStore fills in, and the
        // returned keystore's provider performs the signature.
        KeyStore keyStore = C_KeyStore.getCertAndKey(certAndKey);
        this.sign(keyStore.getProvider(),certAndKey.first,certAndKey.second,attributes);
    }
    public void sign(Provider provider, C_Certificate cert, PrivateKey privateKey, Collection<T_Attribute> attributes) throws Exception
    {
        signedData.sign(provider, cert, privateKey, attributes);
    }
    public void sign(C_Certificate cert, URL signServer, Collection<T_Attribute> attributes) throws Exception
    {
        signedData.sign(cert,signServer,attributes);
    }
    public void signWithTS() throws Exception
    {
        Collection<T_Attribute> attrs = new LinkedList<T_Attribute>();
        this.addTSAttribute(attrs);
        this.sign(attrs);
    }
    protected void writeCMS(OutputStream os) throws Exception
    {
        // Built the same way as in getCMS, but streamed straight to os instead of being collected
        // into a byte array.
        C_SignedDataContentInfo contentInfo = new C_SignedDataContentInfo(signedData);
        contentInfo.writeDEREncoded(os);
    }
}
