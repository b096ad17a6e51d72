/*
 * Signs files through a local SignServer over HTTP with C_FileSigner and checks the result with
 * C_Verifier. It also checks that an unreachable server ends in ConnectException with no output
 * file. A second case adds a time stamp from a local TimeStampServer to the remotely signed CMS.
 */
package tr.com.cs.signer.cms;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;
import java.net.ConnectException;
import java.net.URL;
import java.nio.file.Files;
import java.util.Collection;
import java.util.LinkedList;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;

import signserver.SignServer;
import tr.com.cs.signer.TestPki;
import tr.com.cs.signer.attr.type.T_Attribute;
import tr.com.cs.signer.cert.C_Certificate;
import tr.com.cs.signer.der.C_DERObject;
import tsaserver.TimeStampServer;

class RemoteSignTest {

	static final byte[] DATA = "Uzaktan imzalanacak i\u00e7erik".getBytes();
	static C_Certificate cert;
	static String url;

	@BeforeAll
	static void servers() throws Exception {
		TestPki.init();
		cert = new C_Certificate(new C_DERObject(TestPki.signer.getEncoded()));
		// Port 0 lets the system choose a free port; the URL is built from the port the server
		// actually bound.
		HttpServer server = SignServer.start(0, TestPki.signerKeys.getPrivate(), "SHA-256");
		url = "http://127.0.0.1:" + server.getAddress().getPort() + "/imza";
	}

	@Test
	void signsOnTheServerAndFailsWhenItIsDown() throws Exception {
		File file = TestPki.write("uzak.txt", DATA);
		C_FileSigner signer = new C_FileSigner(file.getPath());
		signer.sign(cert, new URL(url), null);
		signer.save(file.getPath() + ".p7s");
		C_Verifier.verify(file.getPath() + ".p7s", file.getPath() + ".out");
		assertArrayEquals(DATA, Files.readAllBytes(new File(file.getPath() + ".out").toPath()));

		File down = TestPki.write("kapali.txt", DATA);
		C_FileSigner failing = new C_FileSigner(down.getPath());
		// Starting a server and stopping it at once yields a port that nothing listens on anymore.
		HttpServer stopped = SignServer.start(0, TestPki.signerKeys.getPrivate(), "SHA-256");
		stopped.stop(0);
		URL nowhere = new URL("http://127.0.0.1:" + stopped.getAddress().getPort() + "/imza");
		// Signing must fail on connect, and save is never called here, so no .p7s may exist.
		assertThrows(ConnectException.class, () -> failing.sign(cert, nowhere, null));
		assertFalse(new File(down.getPath() + ".p7s").exists());
	}

	@Test
	void signsOnTheServerWithATimeStamp() throws Exception {
		HttpServer tsa = TimeStampServer.start(0, TestPki.tsaKeys.getPrivate(), TestPki.tsa);
		// The TSA address is handed over only through the tsa.url system property.
		System.setProperty("tsa.url", "http://127.0.0.1:" + tsa.getAddress().getPort() + "/");
		File file = TestPki.write("uzak-zd.txt", DATA);
		C_FileSigner signer = new C_FileSigner(file.getPath());
		Collection<T_Attribute> attrs = new LinkedList<T_Attribute>();
		// attrs is filled here and passed to sign; the verified signer info must then carry
		// exactly one time stamp token.
		signer.addTSAttribute(attrs);
		signer.sign(cert, new URL(url), attrs);
		signer.save(file.getPath() + ".p7s");
		C_SignedData signed = C_Verifier.verify(file.getPath() + ".p7s", file.getPath() + ".out");
		assertEquals(1, signed.getSignerInfos().iterator().next().getTimeStampTokens().size());
	}
}
