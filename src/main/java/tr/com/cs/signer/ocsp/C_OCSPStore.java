/*
 * Keeps a per-thread collection of OCSP responses that is loaded from a directory of DER files
 * when a thread first asks for its store. New responses are fetched from the responder through
 * C_Ocsp, checked against the signing time, written into that directory and appended to the
 * collection. The lookup methods scan the collection in insertion order and return the first entry
 * that covers a certificate and is still usable for a given date. clearOCSPStore deletes the files
 * and drops the thread's store, so the next getInstance call on that thread rereads the directory.
 */
package tr.com.cs.signer.ocsp;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedList;

import tr.com.cs.signer.C_TabPrintible;
import tr.com.cs.signer.attr.value.C_RevocationValues;
import tr.com.cs.signer.cert.C_Certificate;
import tr.com.cs.signer.cert.C_OtherHash;
import tr.com.cs.signer.cert.C_Properties;
import tr.com.cs.signer.der.C_DERObject;
import tr.com.cs.signer.der.T_GENERALIZED_TIME;
import tr.com.cs.signer.swing.I_Screen;
import tr.com.cs.signer.util.C_Logger;
import tr.com.cs.signer.util.C_Util;

public class C_OCSPStore extends C_TabPrintible implements I_Screen{
	
	/**
	 * One store per thread: another thread calling getInstance gets its own store and its own
	 * fresh read of the directory.
	 */
	static private final ThreadLocal<C_OCSPStore> instances = new ThreadLocal<C_OCSPStore>();

	/**
	 * Creates the store lazily, and the private constructor loads every file at that point, so the
	 * first call on a thread does disk I/O.
	 */
	public static C_OCSPStore getInstance() {
		if(instances.get() == null)
			instances.set(new C_OCSPStore());
		return instances.get();
	}
	
	public static final String ocspLocation = "ocsps.location";
	
	public static final String ocsps = "ocsps/";
	
	/**
	 * Reads the whole stream into memory before DER parsing, so the parser works on a complete
	 * byte array and not on a partly read stream.
	 */
	public static C_OCSPResponse readFromIS(InputStream inputStream) throws Exception {
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		C_Util.fromIStoOS(inputStream, os, true);
		byte[] ocsp = os.toByteArray();
		C_OCSPResponse ocspResponse = new C_OCSPResponse(new C_DERObject(new ByteArrayInputStream(ocsp)));
		return ocspResponse;
	}

	private Collection<C_OCSPResponse> ocspResponses;
	
	private C_OCSPStore() {
		this.ocspResponses = new LinkedList<C_OCSPResponse>();
		
		loadOcsps();
	}

	/**
	 * Adds to the calling thread's store, which may not be the instance this was called on.
	 */
	public void addOCSPResponse(C_OCSPResponse ocspResponse) {
		getInstance().ocspResponses.add(ocspResponse);
	}

	/**
	 * Fetches, validates and stores a fresh response, then returns its parsed basic form.
	 * processResponse throws if producedAt is more than 10 seconds before signingTime, so nothing
	 * is saved or added in that case.
	 */
	public C_BasicOCSPResponse askAndSave(C_Certificate certificate, Date signingTime) throws Exception {
		C_OCSPResponse ocspResponse = C_Ocsp.getOCSPResponse(certificate);
		C_BasicOCSPResponse basicOCSPResponse = C_Ocsp.getBasicOCSPResponse(ocspResponse);
		C_Ocsp.processResponse(basicOCSPResponse, signingTime);
		
		T_GENERALIZED_TIME producedAt = basicOCSPResponse.getTbsResponseData().getProducedAt();
		// The file name is the subject name, then ".ocsp_", then producedAt in the pattern
		// yyyyMMdd_HHmmss, so two responses for one subject made within the same second share a
		// name.
		String fileName = certificate.getSubjectName() + ".ocsp_" +
			new SimpleDateFormat("yyyyMMdd_HHmmss").format(producedAt.getValue());
			// save logs and swallows its own errors, so the response is still added in memory when
			// the write fails.
			save(ocspResponse, fileName);
			getInstance().ocspResponses.add(ocspResponse);
		return basicOCSPResponse;
	}


	/**
	 * Same steps as askAndSave, but it returns the outer response, which keeps the status and type
	 * wrapper for callers that store or re-encode it.
	 */
	public C_OCSPResponse askOCSPResponseAndSave(C_Certificate certificate, Date signingTime) throws Exception {
		C_OCSPResponse ocspResponse = C_Ocsp.getOCSPResponse(certificate);
		C_BasicOCSPResponse basicOCSPResponse = C_Ocsp.getBasicOCSPResponse(ocspResponse);
		C_Ocsp.processResponse(basicOCSPResponse, signingTime);
		
		T_GENERALIZED_TIME producedAt = basicOCSPResponse.getTbsResponseData().getProducedAt();
		String fileName = certificate.getSubjectName() + ".ocsp_" +
			new SimpleDateFormat("yyyyMMdd_HHmmss").format(producedAt.getValue());
			save(ocspResponse, fileName);
			getInstance().ocspResponses.add(ocspResponse);
		return ocspResponse;
	}

	/**
	 * Exceptions from file deletion are printed and do not stop the thread-local from being
	 * removed, so the next getInstance always builds a new store from whatever files remain.
	 */
	public void clearOCSPStore() {
	    try{

		if(ocspResponses != null) {
			for (C_OCSPResponse ocspResponse : ocspResponses) {
				ocspResponse.deleteFile();
			}
			ocspResponses.clear();
		}
	    }
	    catch(Throwable e){
		e.printStackTrace();
	    }
	    instances.remove();
	}
	
	/**
	 * Returns the first stored response that holds an entry for the certificate, whose producedAt
	 * is not earlier than forThisDate (an equal time is accepted because before is strict), and
	 * whose nextUpdate is missing or not yet past the current clock. Returns null if none
	 * qualifies, including when the store is empty.
	 */
	public C_BasicOCSPResponse findBasicOCSPResponse(C_Certificate certificate, Date forThisDate) throws Exception{
		C_SingleResponse singleResponse = null;
		C_BasicOCSPResponse basicOCSPResponse = null;
		for (C_OCSPResponse ocspResponse : ocspResponses) {
			basicOCSPResponse = C_Ocsp.getBasicOCSPResponse(ocspResponse);
			singleResponse = basicOCSPResponse.containsThisCert(certificate);
			if( singleResponse != null ) {
				// The empty branch skips responses produced before forThisDate; only the else
				// branch can return.
				if(basicOCSPResponse.getTbsResponseData().getProducedAt().getValue().before(forThisDate)) {
				}
				else{
					
					if( singleResponse.getNextUpdate() == null || ( singleResponse.getNextUpdate().getValue().before(new Date())==false )) {
						return basicOCSPResponse;
					}				
				}
			}
			
		}
		
		return null;
	}	

	/**
	 * Lookup by responder, producedAt and hash is done by C_RevocationValues over this thread's
	 * collection.
	 */
	public C_BasicOCSPResponse findOCSP(C_ResponderID responderID, T_GENERALIZED_TIME producedAt, C_OtherHash ocspRepHash) throws Exception {
		return C_RevocationValues.findOCSP(responderID, producedAt, ocspRepHash, ocspResponses);
	}

	/**
	 * Same selection rules as findBasicOCSPResponse, but it returns only the matching entry for
	 * the certificate.
	 */
	public C_SingleResponse findOCSP(C_Certificate certificate, Date forThisDate) throws Exception {
		
		C_SingleResponse singleResponse = null;
		C_BasicOCSPResponse basicOCSPResponse = null;
		for (C_OCSPResponse ocspResponse : ocspResponses) {
			basicOCSPResponse = C_Ocsp.getBasicOCSPResponse(ocspResponse);
			singleResponse = basicOCSPResponse.containsThisCert(certificate);
			if( singleResponse != null ) {
				if(basicOCSPResponse.getTbsResponseData().getProducedAt().getValue().before(forThisDate)) {
				}
				else{
					
					if( singleResponse.getNextUpdate() == null || ( singleResponse.getNextUpdate().getValue().before(new Date())==false )) {
						return singleResponse;
					}				
				}
			}
			
		}
		
		return null;
	}
	
	/**
	 * Same selection rules again, returning the undecoded outer response, for example so its file
	 * path or its encoding can be used.
	 */
	public C_OCSPResponse findOCSPResponse(C_Certificate certificate, Date forThisDate) throws Exception{
		C_SingleResponse singleResponse = null;
		C_BasicOCSPResponse basicOCSPResponse = null;
		for (C_OCSPResponse ocspResponse : ocspResponses) {
			basicOCSPResponse = C_Ocsp.getBasicOCSPResponse(ocspResponse);
			singleResponse = basicOCSPResponse.containsThisCert(certificate);
			if( singleResponse != null ) {
				if(basicOCSPResponse.getTbsResponseData().getProducedAt().getValue().before(forThisDate)) {
				}
				else{
					
					if( singleResponse.getNextUpdate() == null || ( singleResponse.getNextUpdate().getValue().before(new Date())==false )) {
						return ocspResponse;
					}				
				}
			}
			
		}
		
		return null;
	}	
	
	public void loadOcsps() {
		// The directory comes from the ocsps.location property, falling back to an ocsps folder
		// under the user's home.
		String location = C_Properties.getProperty(ocspLocation, System.getProperty("user.home")+File.separatorChar+ocsps );
		try {
			// A blank location, or a failure to list the directory, reaches the outer catch and
			// ends the whole process with status -1.
			C_Logger.doAssert(location != null && location.trim().equals("")==false, ocspLocation+" Degerini Set Ediniz. cssign.properties" );
			try {
				incTabSpace();
				C_Logger.info("[<<--OCSP Dosyaları Yükleniyor.");
				Collection<String> fileNames = java.util.Arrays.asList(C_Util.getFiles(location));
				for (String fileName : fileNames) {
					InputStream inputStream = null;
					// A file that cannot be read or parsed is logged and skipped, so one bad file
					// does not stop the others from loading.
					try {
						incTabSpace();
						C_Logger.debug("Dosya     : "+fileName);
						inputStream = new FileInputStream(fileName);
						C_OCSPResponse ocspResponse = C_OCSPStore.readFromIS(inputStream);
						ocspResponse.setFilePath(fileName);
						C_Logger.debug("OCSP : "+ocspResponse.toString());
						this.ocspResponses.add(ocspResponse);
						
					} catch (Exception e) {
						C_Logger.error("OCSP Dosyası Okunurken HATA Oluştu!...HATA : "+e.getMessage());
						C_Logger.error("Bu Dosya Dikkate Alınmayacak!...'"+fileName+"'");
					}
					finally{
						C_Util.close(inputStream);
						C_Logger.debug("--");
						decTabSpace();
					}
				}
			}
			finally{
				C_Logger.info("]>>--OCSP Dosyaları Yüklendi.");
				decTabSpace();
			}
		} catch(Exception e){
			C_Logger.error(e);
			System.exit(-1);
		}
	}
	
	public void printOCSPs() {
		for (C_OCSPResponse ocspResponse : ocspResponses) {
			C_BasicOCSPResponse basicOCSPResponse;
			try {
				basicOCSPResponse = C_Ocsp.getBasicOCSPResponse(ocspResponse);
			
				System.out.println("==============================");
				System.out.println(basicOCSPResponse.toString());
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
	}

	/**
	 * Lets the user choose a target file. It returns a message string on both success and failure,
	 * and never throws.
	 */
	public String save(C_OCSPResponse ocspResponse) {
		try{
			File file = C_Util.fileDialog(false);
			OutputStream os = new FileOutputStream(file);
			os.write(ocspResponse.encodeDER());
			os.close();
			ocspResponse.setFilePath(file.getAbsolutePath());
			C_Logger.debug("OCSP Sonucu Diske Saklandı. "+file.getAbsolutePath());
			return "Saved File Name : " + file.getAbsolutePath();
			
		}
		catch(Exception e) {
			C_Logger.error(C_Logger.getMessage(e));
			return C_Logger.getMessage(e);
		}
	}

	/**
	 * Stores the response under the configured directory. Errors are logged and not rethrown.
	 */
	public void save(C_OCSPResponse ocspResponse, String fileName) {
		try{
			String location = C_Properties.getProperty(ocspLocation, System.getProperty("user.home")+File.separatorChar+ocsps);
			File baseDir = new File(location + File.separator).getCanonicalFile();
			File target = new File(location + File.separator + fileName).getCanonicalFile();
			// Canonical paths reject names that would leave the directory, such as "../x", and
			// names that resolve to the directory itself, such as ".".
			if(!target.toPath().startsWith(baseDir.toPath()) || target.equals(baseDir))
				throw new Exception("Gecersiz OCSP Dosya Adi : " + fileName);
			OutputStream os = new FileOutputStream(target);
			os.write(ocspResponse.encodeDER());
			os.close();
			// The recorded path is the joined, non-canonical form, and deleteFile later works from
			// it.
			ocspResponse.setFilePath(location + File.separator + fileName);
			C_Logger.debug("OCSP Sonucu Diske Saklandı. "+fileName);
		}
		catch(Exception e) {
			C_Logger.error(C_Logger.getMessage(e));
		}
	}
	
	
}
