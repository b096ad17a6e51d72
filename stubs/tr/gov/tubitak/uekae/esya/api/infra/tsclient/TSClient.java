/*
 * Stand-in for the closed third-party time-stamp client library (not the real library).
 * Written from its callers in this project (ts/C_TSUtil.getZDFromTUBITAK) with only the members they use.
 */
package tr.gov.tubitak.uekae.esya.api.infra.tsclient;

import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.tsp.TimeStampRequest;
import org.bouncycastle.tsp.TimeStampRequestGenerator;
import org.bouncycastle.tsp.TimeStampResponse;

import tr.gov.tubitak.uekae.esya.api.asn.pkixtsp.ETimeStampResponse;

public class TSClient {

    /**
     * Sends an RFC 3161 request for the given digest to the settings' URL (HTTP POST,
     * Basic auth "userId:password" when a password is given) and returns the parsed reply.
     */
    public ETimeStampResponse timestamp(byte[] digest, TSSettings settings) throws Exception {
        TimeStampRequestGenerator gen = new TimeStampRequestGenerator();
        gen.setCertReq(true);
        BigInteger nonce = new BigInteger(64, new SecureRandom());
        TimeStampRequest request = gen.generate(new ASN1ObjectIdentifier(settings.digestAlg.getOID()), digest, nonce);
        byte[] body = request.getEncoded();

        HttpURLConnection con = (HttpURLConnection) new URL(settings.url).openConnection();
        con.setRequestMethod("POST");
        con.setDoOutput(true);
        con.setRequestProperty("Content-Type", "application/timestamp-query");
        con.setRequestProperty("Content-Length", String.valueOf(body.length));
        if (settings.password != null && !settings.password.isEmpty()) {
            String user = settings.userId + ":" + settings.password;
            con.setRequestProperty("Authorization",
                    "Basic " + Base64.getEncoder().encodeToString(user.getBytes(StandardCharsets.UTF_8)));
        }
        try (OutputStream out = con.getOutputStream()) {
            out.write(body);
        }
        byte[] reply;
        try (InputStream in = con.getInputStream()) {
            reply = in.readAllBytes();
        } finally {
            con.disconnect();
        }

        TimeStampResponse response = new TimeStampResponse(reply);
        response.validate(request);
        ETimeStampResponse result = new ETimeStampResponse(response);
        if (response.getTimeStampToken() == null)
            throw new Exception("Zaman damgası sunucusu isteği reddetti: " + result.getStatusString());
        return result;
    }
}
