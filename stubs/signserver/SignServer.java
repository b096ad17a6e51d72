/*
 * Stand-in for a remote sign server, which can't be had here; it is not part of the program.
 * C_Signer.sign(cert, URL, attrs) POSTs the DER encoding of the signed attributes; this server
 * answers each POST with the raw signature HASHwithRSA over the request body, made with the key
 * given on its command line.
 *
 * Usage: java signserver.SignServer PORT KEY [PASSWORD] [HASH]
 *   KEY: a PFX (.pfx/.p12, its first key, with PASSWORD) or a PKCS#8 private key, PEM or DER.
 *   HASH: the program's hash.algorithm (SHA1, SHA-256, SHA-512...), SHA-256 when left out.
 *   It listens on 127.0.0.1:PORT (0 takes a free port) and prints the URL.
 */
package signserver;

import java.io.File;
import java.io.FileInputStream;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Signature;
import java.util.Collections;

import com.sun.net.httpserver.HttpServer;

import tsaserver.TimeStampServer;

public class SignServer {

    public static void main(String[] args) throws Exception {
        boolean pfx = args[1].toLowerCase().matches(".*\\.(pfx|p12)");
        PrivateKey key = pfx ? readPfx(new File(args[1]), args[2].toCharArray()) : TimeStampServer.readKey(new File(args[1]));
        int hashArg = pfx ? 3 : 2;
        String hash = args.length > hashArg ? args[hashArg] : "SHA-256";
        HttpServer server = start(Integer.parseInt(args[0]), key, hash);
        System.out.println("Sign server (" + hash + ") listening on http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }

    public static HttpServer start(int port, PrivateKey key, String hash) throws Exception {
        String algorithm = hash.replace("-", "") + "withRSA";
        Signature.getInstance(algorithm);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            try {
                Signature signature = Signature.getInstance(algorithm);
                signature.initSign(key);
                signature.update(exchange.getRequestBody().readAllBytes());
                byte[] reply = signature.sign();
                exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
                exchange.sendResponseHeaders(200, reply.length);
                exchange.getResponseBody().write(reply);
            } catch (Exception e) {
                exchange.sendResponseHeaders(500, -1);
            } finally {
                exchange.close();
            }
        });
        server.start();
        return server;
    }

    private static PrivateKey readPfx(File file, char[] password) throws Exception {
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(file)) {
            store.load(in, password);
        }
        for (String alias : Collections.list(store.aliases()))
            if (store.isKeyEntry(alias))
                return (PrivateKey) store.getKey(alias, password);
        throw new Exception("no key in " + file);
    }
}
