/*
 * Command-line verifier for CMS signatures. It reads a file, Base64-decoding it to a temporary
 * copy when needed, and parses the SignedData, falling back to BER mode. It then checks every
 * SignerInfo against its signing certificate. Detached signatures take their signed content from a
 * second file, while for attached ones verify writes the embedded content out to that file. Any
 * failed signer makes readCMS throw after logging the parsed structure, so callers only receive a
 * SignedData whose signers all verified.
 */
package tr.com.cs.signer.cms;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Collection;

import tr.com.cs.signer.util.C_Logger;
import tr.com.cs.signer.util.C_Util;

public class C_Verifier 
{
    public static void main (String args[])
    {
        try
        {
            // Lets URL connections opened during verification use the operating system's proxy
            // settings.
            System.setProperty("java.net.useSystemProxies", "true");
            // Without a second argument the data file defaults to the CMS name plus ".data"; for
            // example, sig.p7s gives sig.p7s.data.
            verify(args[0],args.length < 2 ? args[0] + ".data" : args[1]);
        } 
        catch (Exception e) {e.printStackTrace();}
    }
    public static C_SignedData readCMS(String cmsFile) throws Exception
    {
        return readCMS(cmsFile,null);
    }
    public static C_SignedData readCMS(String cmsFile,String tbsFile) throws Exception
    {
        /**
         * Base64 Decode
         */
        boolean decoded = false;
        C_Logger.debug("-----------------------------------");
        C_Logger.debug("CMS Dosyası : " + cmsFile);
        // A different name comes back when a Base64-decoded copy was written. That copy is deleted
        // once reading ends, whether or not it throws.
        String newFileName = C_Util.testB64Encoded(cmsFile);
        if (!cmsFile.equals(newFileName))
        {
            decoded = true;
            cmsFile = newFileName;
            C_Logger.debug("Yeni CMS Dosyası : " + cmsFile);
        }
        InputStream fis = new FileInputStream(cmsFile);
        C_SignedData signedData;
        boolean allVerified = true;
        try
        {
            try
            {
                signedData = C_SignedData.getSignedData(fis);
            }
            catch (Exception e)
            {
                // Retry in BER mode when the input uses indefinite length encoding
                if (e.getMessage().contains("Indefinite LENGTH FORM not Supported in DER"))
                {
                    // The first parse already consumed part of the stream, so the file is reopened
                    // before the second attempt in BER mode.
                    fis.close();
                    fis = new FileInputStream(cmsFile);
                    signedData = C_SignedData.getSignedData(fis,true);
                }
                else throw e;
            }
            if (signedData.getEncapContentInfo().isExternal())
            {
                C_Logger.info("Ayrik Imza. " + tbsFile + " imzalanan dosya olarak kabul edildi.");
                // For detached content the tbsFile path is taken as the data that was signed.
                signedData.getEncapContentInfo().setContentFile(new File(tbsFile));
            }
            C_Logger.info("İmzalar Doğrulanıyor.");
            Collection<C_SignerInfo> signerInfos = signedData.getSignerInfos();
            for (C_SignerInfo signerInfo : signerInfos)
            {          
                String signingCertName = signerInfo.getSigningCert() == null ? "" : signerInfo.getSigningCert().getSubjectName();
                C_Logger.info(signingCertName + " imzası doğrulanıyor.");
                // A signer without a signing certificate counts as failed without verify being
                // called. Failures do not stop the loop, so every signer is checked and logged.
                boolean verify = (signerInfo.getSigningCert() != null && signerInfo.verify(signedData) == C_SignerInfo.VALID);
                if (verify)
                    C_Logger.info(signingCertName + " imzası doğrulandı");
                else 
                {
                    allVerified = false;
                    C_Logger.error(signingCertName + " imzası doğrulanaMAdı.");
                }
            }
        }
        catch (Exception e)
        {
            throw e;
        }
        finally
        {
            C_Util.close(fis);
            if (decoded)
                removeFile(cmsFile);
        }
        C_Logger.debug("");
        C_Logger.debug("-----------S I G N E D   D A T A------------");
        C_Logger.debug(signedData.toString());
        C_Logger.debug("-----------S I G N E D   D A T A (end)------");
        C_Logger.debug("");
        // Thrown only after the structure is logged and the stream and any decoded copy are
        // cleaned up, so a failed check still leaves a full trace.
        if (!allVerified)
            throw new Exception("İmza doğrulanamadı : " + cmsFile);
        return signedData;
    }
    public static void removeFile(String fileName)
    {
        C_Logger.debug("Remove decoded file " + fileName);
        // A failed delete is only logged, and the caller carries on.
        boolean deleted = new File(fileName).delete();
        if (deleted) C_Logger.debug(fileName + " silindi.");
        else C_Logger.error(fileName + " SİLİNEMEDİ.");
    }
    public static C_SignedData verify(String cmsFile,String dataFile) throws Exception
    {
        try
        {
            C_SignedData signedData = readCMS(cmsFile,dataFile);
            // Attached content is copied to dataFile only after readCMS returns, which happens
            // only when all signatures verified.
            if (!signedData.getEncapContentInfo().isExternal())
            {
                FileOutputStream fileOutputStream = new FileOutputStream(dataFile);
                C_Util.fromIStoOS(signedData.getContentIS(), fileOutputStream, true);
                fileOutputStream.close();
                C_Logger.info("Doğrulanmış İçerik(İmzalanan) Dosyaya Yazıldı -  " + dataFile);
            }
            return signedData;
        }
        catch (Exception e)
        {
            // Errors are logged here and rethrown unchanged.
            C_Logger.error(e);
            throw e;
        }
    }
}
