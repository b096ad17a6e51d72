/*
 * Stand-in for an RFC 3161 time-stamp server (a TSA), which can't be had here; it is not part of
 * the program. It answers HTTP POSTs of application/timestamp-query with application/timestamp-reply,
 * signing real tokens with the TSA key and certificate given on its command line (BouncyCastle's
 * tsp classes): status granted, the TSA certificate included when the request asks for it, and an
 * ESS signing-certificate attribute in the token.
 *
 * Usage: java tsaserver.TimeStampServer PORT TSA_KEY TSA_CERT
 *   TSA_KEY: PKCS#8 private key, PEM or DER; TSA_CERT: X.509 certificate, PEM or DER.
 *   It listens on 127.0.0.1:PORT (0 takes a free port) and prints the URL.
 */
package tsaserver;

import java.io.File;
import java.io.FileInputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.concurrent.atomic.AtomicLong;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.oiw.OIWObjectIdentifiers;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoGeneratorBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.bouncycastle.tsp.TSPAlgorithms;
import org.bouncycastle.tsp.TimeStampRequest;
import org.bouncycastle.tsp.TimeStampResponseGenerator;
import org.bouncycastle.tsp.TimeStampTokenGenerator;

import com.sun.net.httpserver.HttpServer;

public class TimeStampServer {

    private static final ASN1ObjectIdentifier POLICY = new ASN1ObjectIdentifier("1.3.6.1.4.1.99999.1");

    public static void main(String[] args) throws Exception {
        PrivateKey key = readKey(new File(args[1]));
        X509Certificate cert;
        try (FileInputStream in = new FileInputStream(args[2])) {
            cert = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(in);
        }
        HttpServer server = start(Integer.parseInt(args[0]), key, cert);
        System.out.println("TSA listening on http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }

    public static HttpServer start(int port, PrivateKey key, X509Certificate cert) throws Exception {
        TimeStampTokenGenerator tokens = new TimeStampTokenGenerator(
                new JcaSimpleSignerInfoGeneratorBuilder().build("SHA256withRSA", key, cert),
                new JcaDigestCalculatorProviderBuilder().build().get(new AlgorithmIdentifier(OIWObjectIdentifiers.idSHA1)),
                POLICY);
        tokens.addCertificates(new JcaCertStore(Collections.singletonList(cert)));
        TimeStampResponseGenerator responses = new TimeStampResponseGenerator(tokens, TSPAlgorithms.ALLOWED);
        AtomicLong serial = new AtomicLong(System.currentTimeMillis());

        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            try {
                TimeStampRequest request = new TimeStampRequest(exchange.getRequestBody().readAllBytes());
                byte[] reply;
                synchronized (responses) {
                    reply = responses.generate(request, BigInteger.valueOf(serial.incrementAndGet()), new Date()).getEncoded();
                }
                exchange.getResponseHeaders().set("Content-Type", "application/timestamp-reply");
                exchange.sendResponseHeaders(200, reply.length);
                exchange.getResponseBody().write(reply);
            } catch (Exception e) {
                exchange.sendResponseHeaders(400, -1);
            } finally {
                exchange.close();
            }
        });
        server.start();
        return server;
    }

    /** A PKCS#8 private key, PEM or DER (the sign server stand-in reads its key the same way). */
    public static PrivateKey readKey(File file) throws Exception {
        byte[] bytes = Files.readAllBytes(file.toPath());
        String text = new String(bytes, "US-ASCII");
        if (text.contains("-----BEGIN PRIVATE KEY-----"))
            bytes = Base64.getMimeDecoder().decode(text.replaceAll("-----[A-Z ]+-----", ""));
        return KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(bytes));
    }
}
