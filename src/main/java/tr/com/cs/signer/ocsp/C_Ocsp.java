/*
 * Queries a certificate's OCSP responder over HTTP and unwraps and checks the answer. The static
 * helpers each build a C_Ocsp for one certificate, call askStatus to send a DER request, and
 * reject any response whose status is not zero, which in OCSP means successful.
 * getBasicOCSPResponse decodes the inner basic response. processResponse then checks producedAt
 * against the signing time, calls the signature check and logs the status of each single response.
 */
package tr.com.cs.signer.ocsp;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.Collection;
import java.util.Date;
import java.util.Map;
import java.util.TreeMap;

import tr.com.cs.signer.cert.C_Certificate;
import tr.com.cs.signer.cert.C_Properties;
import tr.com.cs.signer.der.C_DERObject;
import tr.com.cs.signer.util.C_Logger;
import tr.com.cs.signer.util.C_Util;

public class C_Ocsp {
	public static final String CAIssuers = "1.3.6.1.5.5.7.48.2";
	public static final String OCSP = "1.3.6.1.5.5.7.48.1";
	public static final String OCSPBasicResponse = "1.3.6.1.5.5.7.48.1.1"; 
	/**
	 * Maps OIDs to display names for namesGet. Unknown OIDs fall back to the OID text itself.
	 */
	private static Map<String, String> names;
	public static final String OCSPRequestTimeout = "ocsp.request.timeout";
	
	static {
		if(names == null) {
			names = new TreeMap<String, String>();
			names.put(OCSP, "OCSP");
			names.put(OCSPBasicResponse, "OCSPTemelCevap");
			names.put(CAIssuers, "CAIssuers");
		}
	}
	
	public static C_BasicOCSPResponse getBasicOCSPResponse(C_OCSPResponse ocspResponse) throws Exception {
		
		C_Logger.debug("OCSP Cevabi Alindi. Kontrol Ediliyor");
		
		C_Logger.debug(ocspResponse.toString());
		C_ResponseBytes responseBytes = ocspResponse.getResponseBytes();
		// Only the basic response type is accepted. Its bytes sit inside an OCTET STRING and are
		// parsed again as a separate DER object.
		C_Logger.doAssert(responseBytes.getResponseType().toString().equals(OCSPBasicResponse), "Requested Response Type should be "+OCSPBasicResponse);
		C_DERObject basicOCSPResponseDER = new C_DERObject(responseBytes.getResponse().getValue());
		C_BasicOCSPResponse basicOCSPResponse = new C_BasicOCSPResponse(basicOCSPResponseDER);	
		return basicOCSPResponse;
	}

	public static C_BasicOCSPResponse getBasicOCSPResponse(C_Certificate certificate) throws Exception {
		
		C_Ocsp ocsp = new C_Ocsp(certificate);
		C_OCSPResponse ocspResponse = ocsp.askStatus();
		if(ocspResponse.getResponseStatus() != 0) {
			throw new Exception("OCSP Sorgusuna Cevap Alinamadi. " + ocspResponse.getResponseStatusAsString());
		}
		return C_Ocsp.getBasicOCSPResponse(ocspResponse);
	}

	public static C_SingleResponse getOCSP(C_Certificate certificate, Date forThisDate) throws Exception {
		C_Ocsp ocsp = new C_Ocsp(certificate);
		C_OCSPResponse ocspResponse = ocsp.askStatus();
		if(ocspResponse.getResponseStatus() != 0) {
			throw new Exception("OCSP Sorgusuna Cevap Alinamadi. " + ocspResponse.getResponseStatusAsString());
		}
		
		Collection<C_SingleResponse> responses = ocsp.process(ocspResponse, forThisDate);
		// Fails unless the responder answered about exactly one certificate, since only the first
		// entry is returned.
		C_Logger.doAssert(responses.size() == 1, "OCSP Sonucu Yalniz 1 Cevap Kapsamali");
		C_SingleResponse singleResponse = responses.iterator().next();
		return singleResponse;
	}

	public static C_OCSPResponse getOCSPResponse(C_Certificate certificate) throws Exception {
		
		C_Ocsp ocsp = new C_Ocsp(certificate);
		C_OCSPResponse ocspResponse = ocsp.askStatus();
		if(ocspResponse.getResponseStatus() != 0) {
			throw new Exception("OCSP Sorgusuna Cevap Alinamadi. " + ocspResponse.getResponseStatusAsString());
		}
		
		return ocspResponse;
	}

	public static String namesGet(String id) {
		if(names.get(id) != null)
			return names.get(id);
		else
			return id; 
	}

	/**
	 * Validates a basic response for use at forThisDate and returns all of its single responses.
	 */
	public static Collection<C_SingleResponse> processResponse(C_BasicOCSPResponse basicOCSPResponse, Date forThisDate) throws Exception {
		C_Logger.debug(basicOCSPResponse.toString());
	
		C_ResponseData tbsResponseData = basicOCSPResponse.getTbsResponseData();
		C_Logger.debug("OCSP Cevap Uretilme Zamani : " + tbsResponseData.getProducedAt().toString());
		
		// Reject responses produced more than 10 seconds before the signing time
		if( (forThisDate.getTime() - basicOCSPResponse.getTbsResponseData().getProducedAt().getValue().getTime()) > 10000) {
			C_Logger.error("OCSP Cevabının 'ProducedAt' Zamanı İmza Zamanından Önce (İmza Zamanı : "+forThisDate.toString()+" > ProducedAt Zamanı : "+basicOCSPResponse.getTbsResponseData().getProducedAt().getValue().toString()+")");
			throw new Exception("OCSP Cevabının 'ProducedAt' Zamanı İmza Zamanından Önce (İmza Zamanı : "+forThisDate.toString()+" > ProducedAt Zamanı : "+basicOCSPResponse.getTbsResponseData().getProducedAt().getValue().toString()+")");
		}
		
		

		basicOCSPResponse.isSignatureValid(tbsResponseData.getProducedAt().getValue(), null,null,null,null);
		
		
		
		
		for (C_SingleResponse singleResponse : tbsResponseData.getResponses()) {

			C_Logger.info("OCSP Cevap Seri No : " + singleResponse.getCertID().getSerialNumber() );
			C_CertStatus certStatus = singleResponse.getCertStatus();
			
			String status = null;
			// Revoked and unknown states are only logged here, not rejected. Only a state that is
			// none of the three throws.
			if(certStatus.isGood()) {
				status = "Gecerli";
			} else if(certStatus.isRevoked()) {
				status = "Iptal";
			} else if(certStatus.isUnknown()) {
				status = "Bilinmiyor";
			} else {
				throw new Exception("Sertifika Durum Degeri Anlasilamadi.");
			}
			
			C_Logger.info("OCSP Durum         : " + status);
			
			
			C_Logger.debug("OCSP Güncelleme    : " + singleResponse.getThisUpdate().toString());
		}
		
		return tbsResponseData.getResponses();
	}

	
	/**
	 * The certificate whose status is asked. It supplies both the request content and the
	 * responder URL.
	 */
	C_Certificate cert;
	
	public C_Ocsp(C_Certificate cert) throws Exception {
		super();
		this.cert = cert;
	}
	
	public C_OCSPResponse askStatus() throws Exception {
		C_OCSPRequest ocspRequest = new C_OCSPRequest(cert);
		String ocspURL = null;
		// An https responder URL is preferred. Any error while looking it up is ignored, and the
		// code falls back to the http URL.
		try {
			ocspURL = cert.getOCSP_URL("https");
		} catch(Exception e) {
		}
		if(ocspURL == null)
			ocspURL = cert.getOCSP_URL("http");
			
		return sendRequest(ocspURL,ocspRequest);
	}

	public Collection<C_SingleResponse> process(C_OCSPResponse ocspResponse, Date forThisDate) throws Exception {
		C_BasicOCSPResponse basicOCSPResponse = C_Ocsp.getBasicOCSPResponse(ocspResponse);
		return C_Ocsp.processResponse(basicOCSPResponse, forThisDate);
	}
	
	C_OCSPResponse sendRequest(String ocspURL, C_OCSPRequest ocspRequest) throws Exception {
		HttpURLConnection con = C_Util.getURLConnection(ocspURL, "application/ocsp-request");
		// One property, ocsp.request.timeout, sets both the connect and the read timeout in
		// milliseconds. When it is unset, the connection's existing values are kept, and a
		// non-numeric value throws NumberFormatException.
		con.setConnectTimeout(Integer.parseInt(C_Properties.getProperty(OCSPRequestTimeout, String.valueOf(con.getConnectTimeout()))));
		con.setReadTimeout(Integer.parseInt(C_Properties.getProperty(OCSPRequestTimeout, String.valueOf(con.getReadTimeout()))));
		OutputStream os=con.getOutputStream();
		os.write(ocspRequest.encodeDER());
		os.close();
		
		InputStream is = con.getInputStream();
		C_DERObject responseDER = new C_DERObject(is);
		is.close();
		return new C_OCSPResponse(responseDER);		
	}

}
