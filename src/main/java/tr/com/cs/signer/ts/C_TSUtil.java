/*
 * Obtains a time stamp for data by hashing it with the configured algorithm and sending the hash
 * to a time-stamp server. In the HTTP path, each public method calls a private overload that
 * digests a byte array or a stream and hands the digest to createTSTRequestReturnTokenCore. That
 * method builds the request, posts it and parses the reply, and the public caller then wraps the
 * reply in C_TimeStampResp and throws unless its status is zero. When a property switch is set,
 * createTSTRequest instead uses the TSClient library through getZDFromTUBITAK. In every path the
 * hash algorithm comes from C_Properties.timeStampHashAlgoritm.
 */
package tr.com.cs.signer.ts;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.security.NoSuchAlgorithmException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import tr.com.cs.signer.attr.value.C_TimeStampToken;
import tr.com.cs.signer.cert.C_Properties;
import tr.com.cs.signer.cms.C_AlgorithmIdentifier;
import tr.com.cs.signer.der.C_DERObject;
import tr.com.cs.signer.der.T_OCTETSTRING;
import tr.com.cs.signer.util.C_Logger;
import tr.com.cs.signer.util.C_Util;
import tr.gov.tubitak.uekae.esya.api.asn.cms.ESignedData;
import tr.gov.tubitak.uekae.esya.api.asn.pkixtsp.ETSTInfo;
import tr.gov.tubitak.uekae.esya.api.asn.pkixtsp.ETimeStampResponse;
import tr.gov.tubitak.uekae.esya.api.crypto.alg.DigestAlg;
import tr.gov.tubitak.uekae.esya.api.crypto.util.DigestUtil;
import tr.gov.tubitak.uekae.esya.api.infra.tsclient.TSClient;
import tr.gov.tubitak.uekae.esya.api.infra.tsclient.TSSettings;

public class C_TSUtil {

	/**
	 * Property keys looked up through C_Properties; tsaUseTubitakApi is the switch read in
	 * createTSTRequest.
	 */
	public static final String tsaUrl = "tsa.url";
    public static final String tsaUsername = "tsa.username";
    public static final String tsaPassword = "tsa.password";
    public static final String tsaUseTubitakApi = "tsa.use.tubitak.api";

    
    public static byte[] createTSTRequest(String pType, byte[] pSignatureBytes,
                                          String url, String pUserCode, String pPassword) throws Exception {
        // The property defaults to "false" when unset and is compared ignoring case, so "TRUE"
        // also selects the library path. On that path pType is not used, and pUserCode must parse
        // as an int or Integer.valueOf throws NumberFormatException.
        if ( C_Properties.getProperty(tsaUseTubitakApi, "false").equalsIgnoreCase("true") ){
            return getZDFromTUBITAK(pSignatureBytes, url,
            		Integer.valueOf(pUserCode),pPassword );
        }
        final C_DERObject aTSTRespDERObject = createTSTRequestReturnToken(pSignatureBytes, url,
                pUserCode, pPassword);
        C_Logger.debug("Zaman Damgası isteğine Cevap Alındı.");
        final C_TimeStampResp aTSResp = new C_TimeStampResp(pType, aTSTRespDERObject);
        C_PKIStatusInfo status = aTSResp.getStatus();
        // Only status 0 passes; even 1 (granted with modifications) throws, with the raw status in
        // the message.
        if (status.status.intValue() != 0)
            throw new Exception("Zaman Damgası isteğine Alinan Cevabın Statusu Normal Değil. Kullanılamaz!..."
                    + "Hata : " + status.status.toString());

        C_Logger.debug("Zaman Damgası isteğine Olumlu Cevap Geldi.Kontrol Edilecek.");
        // In the HTTP path the result is the DER encoding of the token object inside the response,
        // while the library path returns the encoded ContentInfo of the response.
        return  aTSResp.getTimeStampDERObject().encodeDER();
    }

    public static C_TimeStampToken createTSTRequestReturnToken(String pType, byte[] pSignatureBytes) throws Exception {
        // With both credentials empty, the core method sends no Authorization header.
        return  createTSTRequestReturnToken(pType, pSignatureBytes,
                "http://zd.e-guven.com/TSS/HttpTspServer",
                "",
                "");
    }

    public static C_TimeStampToken createTSTRequestReturnToken(String pType,
    															byte[] pSignatureBytes,
            													String url, 
            													String pUserCode, 
            													String pPassword) throws Exception {
        final C_DERObject aTSTRespDERObject = createTSTRequestReturnToken(pSignatureBytes, url,
                pUserCode, pPassword);
        C_Logger.debug("Zaman Damgası isteğine Cevap Alındı.");
        final C_TimeStampResp aTSResp = new C_TimeStampResp(pType, aTSTRespDERObject);
        C_PKIStatusInfo status = aTSResp.getStatus();
        if (status.status.intValue() != 0)
            throw new Exception("Zaman Damgası isteğine Alinan Cevabın Statusu Normal Değil. Kullanılamaz!..."
                    + "Hata : " + status.status.toString());

        C_Logger.debug("Zaman Damgası isteğine Olumlu Cevap Geldi.Kontrol Edilecek.");
        // Returns the response's token field directly, after the same zero-status check as
        // createTSTRequest.
        return aTSResp.timeStampToken;
    }

    /**
     * Same as the byte-array overload, except that the digest is computed by reading the stream.
     */
    public static C_TimeStampToken createTSTRequestReturnToken(String pType,
                                                               InputStream pInputStream,
                                                               String url,
                                                               String pUserCode,
                                                               String pPassword) throws Exception {
        final C_DERObject aTSTRespDERObject = createTSTRequestReturnToken(pInputStream, url,
                pUserCode, pPassword);
        C_Logger.debug("Zaman Damgası isteğine Cevap Alındı.");
        final C_TimeStampResp aTSResp = new C_TimeStampResp(pType, aTSTRespDERObject);
        C_PKIStatusInfo status = aTSResp.getStatus();
        if (status.status.intValue() != 0)
            throw new Exception("Zaman Damgası isteğine Alinan Cevabın Statusu Normal Değil. Kullanılamaz!..."
                    + "Hata : " + status.status.toString());

        C_Logger.debug("Zaman Damgası isteğine Olumlu Cevap Geldi.Kontrol Edilecek.");
        return aTSResp.timeStampToken;
    }

    private static C_DERObject createTSTRequestReturnToken(
			final byte[] pSignatureBytes, String url, String pUserCode,
			String pPassword) throws Exception, NoSuchAlgorithmException,
			IOException {
		// The same AlgorithmIdentifier both names the digest computation and goes into the message
		// imprint, so the server is told the algorithm actually used.
		final C_AlgorithmIdentifier aHashAlgorithm = C_AlgorithmIdentifier
		        .createAlgorithm(C_Properties.timeStampHashAlgoritm);
		final byte[] aHashedMessage = C_Util.computeDigest(
				aHashAlgorithm.getName(), pSignatureBytes);
	
		return createTSTRequestReturnTokenCore(aHashAlgorithm, aHashedMessage,
				url, pUserCode, pPassword);
	}

	private static C_DERObject createTSTRequestReturnToken(
			final InputStream pInputStream, String url, String pUserCode,
			String pPassword) throws Exception, NoSuchAlgorithmException,
			IOException {
		final C_AlgorithmIdentifier aHashAlgorithm = C_AlgorithmIdentifier
		        .createAlgorithm(C_Properties.timeStampHashAlgoritm);
		final byte[] aHashedMessage = C_Util.computeDigest(
		        aHashAlgorithm.getName(), pInputStream);
	
		return createTSTRequestReturnTokenCore(aHashAlgorithm, aHashedMessage,
				url, pUserCode, pPassword);
	}

	private static C_DERObject createTSTRequestReturnTokenCore(
			final C_AlgorithmIdentifier aHashAlgorithm,
			final byte[] aHashedMessage, String url, String pUserCode,
			String pPassword) throws Exception, NoSuchAlgorithmException,
			IOException {
		final C_MessageImprint aMsgImprint = new C_MessageImprint(aHashAlgorithm, new T_OCTETSTRING(
		        aHashedMessage));
		final C_TimeStampReq aTSReq = new C_TimeStampReq(aMsgImprint);
	
		final HttpURLConnection connection = C_Util.getURLConnection(url,
		        "application/timestamp-query");
		// For example, user code "u" and password "p" give "u:p", which is sent Base64-encoded.
		// Two empty strings give ":" and no header, while one empty part, such as "u" and "",
		// still sends "u:".
		final String aUserCodePwd = pUserCode + ":" + pPassword;
		// basic authentication only when a user code or password is given
		if (!aUserCodePwd.equals(":")) {
		    // getBytes() with no argument uses the platform default charset.
		    final String aEncoding = C_Util.getBase64encoder().encode(aUserCodePwd.getBytes());
		    connection.setRequestProperty("Authorization", "Basic " + aEncoding);
		}
		// The Authorization header has to be set before this call, because getOutputStream
		// connects and HttpURLConnection rejects new request properties once connected.
		final OutputStream out = connection.getOutputStream();
		C_Logger.debug("Zaman Damgası isteği Gönderiliyor...İmzalayan Sertifika istendi.");
		C_Logger.debug( aTSReq.toString());
		out.write(aTSReq.encodeDER());
		// Closing the output stream ends the request body before the response is read.
		out.close();
		// The whole response body is parsed as one DER object; an HTTP error status makes
		// getInputStream throw an IOException instead.
		return new C_DERObject(connection.getInputStream());
	}

    public static byte[] getZDFromTUBITAK(byte[] pData, String url, int user, String password)
            throws Exception {

        DigestAlg alg = DigestAlg.fromName(C_Properties.timeStampHashAlgoritm);
        // The cutoff is built in the default time zone, and the replacement below applies only
        // when the configured name equals "SHA-256" exactly, compared case-sensitively.
        Calendar date = new GregorianCalendar(2019, 0, 1, 0, 0);

        // from 2019 on, a configured SHA-256 is replaced by SHA-512
        if ( new Date().after(date.getTime()) &&
                C_Properties.timeStampHashAlgoritm.equals("SHA-256") ){
            alg = DigestAlg.SHA512;
        }

        // The chosen algorithm is used both for this digest and in TSSettings, so the hash and the
        // algorithm reported to the server stay consistent.
        byte[] dataTbs = DigestUtil.digest(alg, pData);

        TSSettings tsSettings = new TSSettings(url, user, password, alg);

        TSClient tsClient = new TSClient();
        ETimeStampResponse tsResponse = tsClient.timestamp(dataTbs, tsSettings);
        // The signed data and TSTInfo are decoded only to print the generation time and status
        // string; the returned value is the encoded ContentInfo.
        ESignedData sd = new ESignedData( tsResponse.getContentInfo().getContent() );
        ETSTInfo tstInfo = new ETSTInfo(sd.getEncapsulatedContentInfo().getContent());
        System.out.println("Time Stamp Time" + tstInfo.getTime().getTime());
        System.out.println(tsResponse.getStatusString());

        return tsResponse.getContentInfo().getEncoded();
    }

    /**
     * Stream counterpart of the method above, with the same algorithm choice and request; the
     * digest is computed by DigestUtil.digestStream.
     */
    public static byte[] getZDFromTUBITAK(InputStream pData, String url, int user, String password)
            throws Exception {

        DigestAlg alg = DigestAlg.fromName(C_Properties.timeStampHashAlgoritm);
        Calendar date = new GregorianCalendar(2019, 0, 1, 0, 0);

        // from 2019 on, a configured SHA-256 is replaced by SHA-512
        if ( new Date().after(date.getTime()) &&
                C_Properties.timeStampHashAlgoritm.equals("SHA-256") ){
            alg = DigestAlg.SHA512;
        }

        byte[] dataTbs = DigestUtil.digestStream(alg, pData);

        TSSettings tsSettings = new TSSettings(url, user, password, alg);

        TSClient tsClient = new TSClient();
        ETimeStampResponse tsResponse = tsClient.timestamp(dataTbs, tsSettings);
        ESignedData sd = new ESignedData( tsResponse.getContentInfo().getContent() );
        ETSTInfo tstInfo = new ETSTInfo(sd.getEncapsulatedContentInfo().getContent());
        System.out.println("Time Stamp Time" + tstInfo.getTime().getTime());
        System.out.println(tsResponse.getStatusString());

        return tsResponse.getContentInfo().getEncoded();
    }

}
