package TorteBex;

import org.apache.kerby.kerberos.kerb.server.SimpleKdcServer;
import org.ietf.jgss.GSSContext;
import org.ietf.jgss.GSSCredential;
import org.ietf.jgss.GSSManager;
import org.ietf.jgss.Oid;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import javax.security.auth.Subject;
import javax.security.auth.login.AppConfigurationEntry;
import javax.security.auth.login.Configuration;
import javax.security.auth.login.LoginContext;
import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.PrivilegedExceptionAction;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Gets a SPNEGO token from an in-process KDC (Apache Kerby) and has the service accept it. */
class KerberosTokenProviderTest {
	@TempDir
	static Path dir;
	private static SimpleKdcServer kdc;
	private static File keytab;

	@BeforeAll
	static void startKdc() throws Exception {
		kdc = new SimpleKdcServer();
		kdc.setWorkDir(dir.toFile());
		kdc.setKdcRealm("EXAMPLE.COM");
		kdc.setKdcHost("127.0.0.1");
		// The KDC listens on a free loopback port (TCP only), so no privileged port is needed.
		int port;
		// The socket only finds a free loopback port and is closed before the KDC binds that port.
		try (ServerSocket free = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			port = free.getLocalPort();
		}
		// With UDP off, the client config below sets udp_preference_limit = 1 so that the JDK
		// client uses TCP.
		kdc.setAllowUdp(false);
		kdc.setKdcTcpPort(port);
		kdc.init();
		kdc.start();
		// The kdc argument takes no port, so the provider and the JDK find the KDC in this krb5.conf.
		Path conf = Files.writeString(dir.resolve("client-krb5.conf"), "[libdefaults]\n default_realm = EXAMPLE.COM\n"
				+ " udp_preference_limit = 1\n[realms]\n EXAMPLE.COM = {\n  kdc = 127.0.0.1:" + port + "\n }\n");
		// The JDK Kerberos code reads this property, so it must be set before any login; stopKdc
		// clears it.
		System.setProperty("java.security.krb5.conf", conf.toString());
		kdc.createPrincipal("alice", "alice-secret");
		kdc.createPrincipal("HTTP/localhost", "service-secret");
		keytab = dir.resolve("http.keytab").toFile();
		// The keytab lets the service log in further down without a password.
		kdc.exportPrincipal("HTTP/localhost", keytab);
	}

	@AfterAll
	static void stopKdc() throws Exception {
		kdc.stop();
		System.clearProperty("java.security.krb5.conf");
	}

	private static byte[] token(String password) {
		return KerberosTokenProvider.requestSpnegoToken("alice", "", password, "HTTP/localhost",
				"", "", "", false, new StringBuffer());
	}

	@Test
	void tokenIsAcceptedByTheService() throws Exception {
		byte[] token = token("alice-secret");
		// SPNEGO mechanism OID.
		Oid spnego = new Oid("1.3.6.1.5.5.2");
		Configuration serviceLogin = new Configuration() {
			@Override
			public AppConfigurationEntry[] getAppConfigurationEntry(String name) {
				// storeKey puts the service keys into the Subject, which the acceptor needs to
				// decrypt the ticket.
				return new AppConfigurationEntry[] { new AppConfigurationEntry("com.sun.security.auth.module.Krb5LoginModule",
						AppConfigurationEntry.LoginModuleControlFlag.REQUIRED,
						Map.of("useKeyTab", "true", "keyTab", keytab.getPath(), "storeKey", "true", "isInitiator", "false",
								"principal", "HTTP/localhost@EXAMPLE.COM", "doNotPrompt", "true")) };
			}
		};
		LoginContext login = new LoginContext("service", new Subject(), null, serviceLogin);
		login.login();
		String client = Subject.doAs(login.getSubject(), (PrivilegedExceptionAction<String>) () -> {
			GSSManager manager = GSSManager.getInstance();
			// A null name takes the acceptor credential from the Subject of the doAs.
			GSSCredential credential = manager.createCredential(null, GSSCredential.INDEFINITE_LIFETIME, spnego, GSSCredential.ACCEPT_ONLY);
			GSSContext context = manager.createContext(credential);
			// A single token has to be enough to establish the context.
			context.acceptSecContext(token, 0, token.length);
			assertTrue(context.isEstablished());
			return context.getSrcName().toString();
		});
		assertEquals("alice@EXAMPLE.COM", client);
	}

	@Test
	void wrongPasswordFails() {
		// The LoginException is expected as the cause, wrapped in CompressionException with a
		// fixed message.
		CompressionException e = assertThrows(CompressionException.class, () -> token("wrong"));
		assertEquals("Cannot get SPNEGO/Kerberos authentication token.", e.getMessage());
		assertTrue(e.getCause() instanceof javax.security.auth.login.LoginException, String.valueOf(e.getCause()));
	}
}
