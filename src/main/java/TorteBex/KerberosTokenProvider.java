/*
 * Obtains a first SPNEGO token for a service principal. It records its steps in an optional
 * StringBuffer, normalises the user name and parses option pairs for the Kerberos login module. If
 * the JVM's krb5 configuration cannot be read and sysConfig is set, it derives the realm and KDC
 * from the given names. It then sets the realm and KDC as JVM-wide system properties for the
 * duration of the call, logs in through JAAS with an in-memory configuration, and creates the
 * token from a GSS context inside Subject.doAs. The finally block restores both properties, and
 * every failure surfaces as a CompressionException.
 */
package TorteBex;

import java.io.IOException;
import java.security.PrivilegedAction;
import java.util.HashMap;

import javax.security.auth.Subject;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.UnsupportedCallbackException;
import javax.security.auth.login.AppConfigurationEntry;
import javax.security.auth.login.Configuration;
import javax.security.auth.login.LoginContext;

import org.ietf.jgss.GSSContext;
import org.ietf.jgss.GSSException;
import org.ietf.jgss.GSSManager;
import org.ietf.jgss.GSSName;
import org.ietf.jgss.Oid;

import sun.security.krb5.Config;

class KerberosTokenProvider {

	/**
	 * If the Oid constructor throws, the exception is swallowed and the field stays null.
	 */
	private static Oid spnegoOid = null;
	
	static {
		
		try {

			spnegoOid = new Oid("1.3.6.1.5.5.2");
		
		} catch (GSSException err) {}	
	}
	
	/**
	 * params holds "key=value" pairs separated by ";", for example
	 * "debug=true;useTicketCache=false", which become options for Krb5LoginModule.
	 */
	static public byte[] requestSpnegoToken(
			String userName, 
			String userDomain,
			String userPass, 
			String spn, 
			String params, 
			String realm, 
			String kdc, 
			boolean sysConfig,
			StringBuffer logger) {
		
		if (logger != null) {
			
			logger.append("Starting get SPNEGO\\Kerberos authentication token.")
					.append("\r\n");
			logger.append("Parameters:").append("\r\n");
			logger.append("\tname=\"").append(userName).append("\", domain=\"")
					.append(userDomain).append("\"");
			// Only "********" or "" reaches the log, depending on whether a password was given.
			logger.append(", password=\"").append(ByteStreams.isNullOrEmpty(userPass) ? "" : "********").append("\"");
			logger.append(", spn=\"").append(spn).append("\", options=\"")
					.append(params).append("\"");
			logger.append(", realm=\"").append(realm).append("\", kdc=\"")
					.append(kdc).append("\"");
			logger.append(", autoSet=\"").append(sysConfig).append("\"")
					.append("\r\n");
		}

		// The earlier property values, together with the two flags, let the finally block restore
		// only the properties this call changed.
		String loginOldRealm = System.getProperty("java.security.krb5.realm");
		boolean setRealm = false;
		String loginOldKDC = System.getProperty("java.security.krb5.kdc");
		boolean setKDC = false;

		try {

			final String l_username = toUserPrincipal(userName);

			if (logger != null) {
				logger.append("UserName: ").append(l_username).append("\r\n");
			}
			
			final String l_password = userPass;

			final HashMap options = new HashMap();			
			final String[] pairs = ByteStreams.split(params, ";", true, false);

			for (int i = 0; i < pairs.length; i++) {
				final String[] arg = ByteStreams.split(pairs[i], "=", true, false);

				// Pairs that split into fewer than two parts are skipped, and only the first two
				// parts are used, as key and value.
				if (arg.length >= 2) {
					options.put(arg[0], arg[1]);

				}
			}

			try {
				// Reading the configuration here only feeds the log; when it throws, the catch
				// below treats that as having no usable configuration. When it succeeds, realm and
				// kdc stay exactly as passed in.
				final Config krbConfig = Config.getInstance();

				if (logger != null) {
					logger.append("Realm(config): ").append(
							krbConfig.getDefaultRealm()).append("\r\n");
				}
				if (logger != null) {
					logger.append("KDC(config): ").append(
							krbConfig.getKDCList(krbConfig.getDefaultRealm()))
							.append("\r\n");
				}
			} catch (Throwable err) {
				
				// No usable krb5 configuration: derive realm and KDC from the given names
				if (sysConfig) {
					if (ByteStreams.isNullOrEmpty(realm)) {
						if (ByteStreams.isNullOrEmpty(userDomain)) {
							int i = l_username.lastIndexOf("@");

							if (i >= 0) {
								realm = l_username.substring(i + 1);
							}

						} else {
							realm = userDomain;
						}
					}

					if (ByteStreams.isNullOrEmpty(kdc)) {
						// The KDC is taken after the last '/', or failing that after the last '@',
						// so "HTTP/web.example.com" gives "web.example.com".
						int i = spn.lastIndexOf("/");
						if (i < 0) {
							i = spn.lastIndexOf("@");
						}
						if (i >= 0) {
							kdc = spn.substring(i + 1);
						}
					}
				}
			}

			// The properties are set only for non-empty values, so an empty realm or KDC leaves
			// the existing property in place.
			if (!ByteStreams.isNullOrEmpty(realm)) {
				setRealm = true;
				System.setProperty("java.security.krb5.realm", realm);

				if (logger != null) {
					logger.append("Realm: ").append(realm).append("\r\n");
				}
			}

			if (!ByteStreams.isNullOrEmpty(kdc)) {
				setKDC = true;
				System.setProperty("java.security.krb5.kdc", kdc);

				if (logger != null) {
					logger.append("KDC: ").append(kdc).append("\r\n");
				}
			}

			// Config.getInstance() above cached the configuration before the realm and KDC were set.
			try {
				Config.refresh();
			} catch (Throwable err) {}

			if (logger != null) {
				logger.append("Starting login.").append("\r\n");
			}
			
			// The in-memory Configuration returns one REQUIRED Krb5LoginModule entry with the
			// parsed options for any application name. The callback handler supplies the name only
			// when it is non-empty, and always supplies the password.
			final LoginContext context = new LoginContext(KerberosTokenProvider.class.getName(), null, new CallbackHandler() {
					public void handle(Callback[] callbacks) throws IOException,
							UnsupportedCallbackException {
						for (int i = 0; i < callbacks.length; i++) {
							if ((callbacks[i] instanceof NameCallback) && !ByteStreams.isNullOrEmpty(l_username)) {
								((NameCallback) callbacks[i])
										.setName(l_username);
							} else if (callbacks[i] instanceof PasswordCallback) {
								((PasswordCallback) callbacks[i])
										.setPassword(l_password.toCharArray());
							}
						}
					}
				}, 
				new Configuration() {
					
					@Override
					public AppConfigurationEntry[] getAppConfigurationEntry(
							String appName) {
						
						AppConfigurationEntry.LoginModuleControlFlag controlFlag = AppConfigurationEntry.LoginModuleControlFlag.REQUIRED;
						final AppConfigurationEntry entry = new AppConfigurationEntry(
								"com.sun.security.auth.module.Krb5LoginModule",
								controlFlag, options);

						return new AppConfigurationEntry[] { entry };
					}

					@Override
					public void refresh() {
					}
				});
			
			// A failed login throws here and is turned into a CompressionException by the outer
			// catch.
			context.login();
			
			final Subject subject = context.getSubject();

			if (logger != null) {
				logger.append("Finished login.").append("\r\n");
			}
			
			if (logger != null) {
				logger.append("Starting get security context.").append("\r\n");
				logger.append("SPN: ").append(toServicePrincipal(spn)).append("\r\n");
			}

			final GSSManager manager = GSSManager.getInstance();
			// The service name is passed as "service@host" in host-based form. createContext gets
			// null credentials and a lifetime of 0, which is GSSContext.DEFAULT_LIFETIME.
			final GSSName svcName = manager.createName(toServicePrincipal(spn),GSSName.NT_HOSTBASED_SERVICE, spnegoOid);
			final GSSContext gssContext = manager.createContext(svcName,spnegoOid, null, 0);

			byte[] buffer = null;

			try {
				// Running under doAs lets the GSS layer find the Kerberos credentials held by the
				// logged-in subject. initSecContext with empty input produces the first token, and
				// a GSSException there becomes a null result.
				buffer = (byte[]) Subject.doAs(subject,
						new PrivilegedAction() {

							public Object run() {
								return createToken();
							}
							
							private byte[] createToken() {
								try {
									gssContext.requestMutualAuth(true);
									gssContext.requestConf(true);
									gssContext.requestInteg(true);
									gssContext.requestReplayDet(true);
									gssContext.requestSequenceDet(true);
										
									return gssContext.initSecContext(
											new byte[0], 0, 0);
								} catch (GSSException err) {
									return null;
								}
							}
						});

			} finally {
				// The context is disposed even when token creation fails, because only the
				// returned bytes are needed.
				gssContext.dispose();
			}

			if (buffer != null && buffer.length > 0) {

				if (logger != null) {
					logger.append("Finished get security context.").append("\r\n");
				}	

				return buffer;
			} else {
				// This exception is thrown inside the try, so the catch below logs it and wraps it
				// once more.
				throw new CompressionException(0,
						"Cannot get SPNEGO/Kerberos authentication token.");
			}

		} catch (Throwable err) {
			if (logger != null) {
				logger.append("ERROR: ").append(err.getMessage()).append("\r\n");
			}
			throw new CompressionException(err, 0,
					"Cannot get SPNEGO/Kerberos authentication token.");
		} finally {
			if (logger != null) {
				logger.append("Finished get SPNEGO\\Kerberos authentication token.").append("\r\n");
			}

			// Each property is restored to its saved value, or cleared when it had none, but only
			// if this call set it.
			if (setRealm) {
				if (loginOldRealm != null) {
					System.setProperty("java.security.krb5.realm",
							loginOldRealm);
				} else {
					System.clearProperty("java.security.krb5.realm");
				}
			}

			if (setKDC) {
				if (loginOldKDC != null) {
					System.setProperty("java.security.krb5.kdc", loginOldKDC);
				} else {
					System.clearProperty("java.security.krb5.kdc");
				}

			}
		}

	}
	
	// Turns "service/host" into "service@host"
	static private String toServicePrincipal(String spn) {

		if (ByteStreams.isNullOrEmpty(spn))
			return spn;

		if (spn.contains("@") || !spn.contains("/"))
			return spn;

		return spn.replace('/', '@');
	}

	// Turns "DOMAIN/user" into "user@DOMAIN", appending ".COM" to a domain without a dot
	static private String toUserPrincipal(String user) {

		if (ByteStreams.isNullOrEmpty(user))
			return user;

		if (user.contains("@") || !user.contains("/"))
			return user;

		int pos = user.indexOf("/");

		String domain = user.substring(0, pos);
		user = user.substring(pos + 1);

		if (!domain.contains("."))
			domain += ".COM";

		return user + "@" + domain;
	}
	
}
