/*
 * Command-line entry point that turns arguments into an option map and runs one of four actions:
 * signing a data file into CMS, verifying a CMS file against a data file, reading and verifying a
 * CMS file alone, or converting each signature in a CMS file to archive form. main initializes the
 * stores, parse builds the map, and process picks the action by checking -sign, -verify, -readcms
 * and -archive in that order, so the first of these present wins and the rest are ignored. Missing
 * required values stop the run through C_Logger.doAssert, and any exception reaches main and is
 * printed.
 */
package tr.com.cs.signer.util;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;

import tr.com.cs.signer.attr.type.T_Attribute;
import tr.com.cs.signer.attr.type.T_EmptyAttr;
import tr.com.cs.signer.cert.C_Properties;
import tr.com.cs.signer.cms.C_FileSigner;
import tr.com.cs.signer.cms.C_SignedData;
import tr.com.cs.signer.cms.C_SignedDataContentInfo;
import tr.com.cs.signer.cms.C_SignerInfo;
import tr.com.cs.signer.cms.C_Verifier;

public class CSSign {

	public static void main(String[] args) {
		try {
			C_Util.initializeStores();
			// With no arguments each assignment below replaces the previous one, so only the last
			// array, a verify of the archive file, is processed.
			if(args.length == 0) {
				//default args when none are given.
				args = new String[] {"-verify","-cmsfile","D:\\e-imza\\extras\\tubitakimzalar\\ESXL_A1_1_1.txt.p7s","-datafile","D:\\e-imza\\extras\\tubitakimzalar\\xx.txt"};
				args = new String[] {"-verify","-cmsfile","C:\\Users\\userx\\Downloads\\DecodedBase64.bin","-datafile","D:\\xx.txt"};
				args = new String[] {"-verify","-cmsfile","D:\\userx\\banka-SHA256.cms","-datafile","D:\\userx\\banka-SHA256.cms.txt"};
				args = new String[] {"-sign","-cmsfile","/tmp/a.log.imz","-datafile","/tmp/a.log"};
				args = new String[] {"-verify","-cmsfile","/tmp/a.log.imz","-datafile","/tmp/a.log.data"};
				args = new String[] {"-archive","-cmsfile","/tmp/a.log.imz","-arcfile","/tmp/a_log_arc.imz"};
				args = new String[] {"-verify","-cmsfile","/tmp/a_log_arc.imz","-datafile","/tmp/a.log.data"};
				
			}
			
			process(parse(args));
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Pairs each dash option with the next argument when that argument does not start with a dash;
	 * otherwise the option maps to null. For example {"-sign","-datafile","a.txt","-addtimestamp"}
	 * yields -sign=null, -datafile=a.txt, -addtimestamp=null. A repeated option keeps its last
	 * value.
	 */
	public static HashMap<String, String> parse(String[] args) {
		HashMap<String, String> options = new HashMap<String, String>();
		for(int i = 0; i < args.length;) {
			String key = args[i++];
			if(key.charAt(0) == '-' && i < args.length && args[i].charAt(0) != '-') {
				options.put(key, args[i++]);
			} else {
				options.put(key, null);
			}
		}
		
		return options;
	}
	
	public static void process(HashMap<String, String> options) throws Exception {
		if(options.containsKey("-sign")) {
			String dataFile = options.get("-datafile");
			C_Logger.doAssert(dataFile != null, "<DATAFILE> SHOULD be given.");
			
			String cmsFile = options.get("-cmsfile");
			// Output defaults to the data file name plus .cms, so a.txt gives a.txt.cms.
			if(cmsFile == null) {
				cmsFile = dataFile + ".cms";
				C_Logger.debug("-cmsFile NOT given. Signed Content will be written to "
						+ cmsFile);
			}
			C_FileSigner signer = null;
			if(options.containsKey("-pfxfile")) {
				String pfxFile = options.get("-pfxfile");
				C_Logger.doAssert(pfxFile != null, "<PFXFILE> SHOULD be given.");
				C_Logger.debug("	-sign -pfxfile " + pfxFile + " -datafile " + dataFile );
				signer = new C_FileSigner(dataFile);
			} else {
				C_Logger.debug("	-sign  -datafile " + dataFile );
				signer = new C_FileSigner(dataFile);
			}

			Collection<T_Attribute> attrs = new LinkedList<T_Attribute>();
			// With -addtimestamp an empty signature time-stamp attribute is passed to sign;
			// without it the attribute list stays empty.
			if(options.containsKey("-addtimestamp")) {
				// id-aa-signatureTimeStampToken
				T_EmptyAttr tsAttr = new T_EmptyAttr(T_Attribute.ETSSignatureTimeStampToken);
				attrs.add(tsAttr);
			}
			signer.sign(attrs);
			signer.save(cmsFile);
		} else if(options.containsKey("-verify")) {
			C_Logger.doAssert(options.containsKey("-cmsfile"), "-cmsfile should be given.");
			String cmsFile = options.get("-cmsfile");
			C_Logger.doAssert(cmsFile != null, "<CMSFILE> SHOULD be given.");
			String dataFile = options.get("-datafile");
			if(dataFile == null) {
				dataFile = cmsFile + ".content";
				C_Logger.debug("-datafile NOT given. Content will be written to " + dataFile);
			}
			C_Verifier.verify(cmsFile, dataFile);
		} else if(options.containsKey("-readcms")) {
			C_Logger.doAssert(options.containsKey("-cmsfile"), "-cmsfile should be given.");
			String cmsFile = options.get("-cmsfile");
			C_Logger.doAssert(cmsFile != null, "<CMSFILE> SHOULD be given.");
			
			InputStream is = new FileInputStream(cmsFile);
			// The file is read once to test for Base64, then reopened so parsing starts from the
			// first byte; Base64 files are decoded fully into memory first.
			if(C_Util.isBase64(is)) {
				is.close();
				try (InputStream b64 = new FileInputStream(cmsFile)) {
					is = new ByteArrayInputStream(C_Util.getBase64decoder().decodeBuffer(b64));
				}
			} else {
				is.close();
				is = new FileInputStream(cmsFile);
			}
			C_SignedData signedData = C_SignedData.getSignedData(is, true);
			is.close();
			signedData.verify();
			
		} else if(options.containsKey("-archive")) {
			C_Logger.doAssert(options.containsKey("-cmsfile"), "-cmsfile should be given.");
			String cmsFile = options.get("-cmsfile");
			C_Logger.doAssert(cmsFile != null, "<CMSFILE> SHOULD be given.");
			InputStream is = new FileInputStream(cmsFile);
			if(C_Util.isBase64(is)) {
				is.close();
				try (InputStream b64 = new FileInputStream(cmsFile)) {
					is = new ByteArrayInputStream(C_Util.getBase64decoder().decodeBuffer(b64));
				}
			} else {
				is.close();
				is = new FileInputStream(cmsFile);
			}
			C_SignedData signedData = C_SignedData.getSignedData(is);
			is.close();
			Collection<C_SignerInfo> signerInfos = signedData.getSignerInfos();
			// Every signer's signature is converted inside signedData before the whole structure
			// is written out as a ContentInfo.
			for (C_SignerInfo signerInfo : signerInfos) {
				C_Logger.debug(signerInfo.getSigningCert().getSubjectName() + " imzasi arsive cevriliyor.");
				signerInfo.convert_Archive(signedData);
			}
			String arcFile = options.get("-arcfile");
			// -arcfile is checked only after the conversion, so a missing value fails after the
			// work is done.
			C_Logger.doAssert(arcFile != null, "<ARCFILE> SHOULD be given.");
			OutputStream os = new FileOutputStream(arcFile);
			C_SignedDataContentInfo contentInfo = new C_SignedDataContentInfo(signedData);
			contentInfo.writeDEREncoded(os);
			os.close();
			C_Logger.debug("Archive imza " + arcFile + " Dosyasina Kaydedildi.");
		} else {
			usage();
		}
	}
	
	public static void usage() {
		C_Logger.info("usage :");
		C_Logger.info("	-sign -datafile <DATAFILE> [-cmsfile <CMSFILE>] [-addtimestamp] //use " + C_Properties.getPropFileName());
		C_Logger.info("	-verify -cmsfile <CMSFILE> -datafile <DATAFILE>");
		C_Logger.info("	-readcms -cmsfile <CMSFILE>");
		C_Logger.info("	-archive -cmsfile <CMSFILE> -arcfile <ARCFILE>");
	}

}
