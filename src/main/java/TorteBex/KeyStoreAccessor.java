/*
 * Declares what a key store backend provides: counting and checking aliases, reading entry types,
 * certificates and certificate chains, producing private, public and secret keys, loading raw data
 * under an alias, adding certificates, and getting a password for an alias.
 */
package TorteBex;

import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;

interface KeyStoreAccessor {
	public abstract int size();

	public abstract boolean containsAlias(String alias);

	public abstract String getEntryType(String alias);

	public abstract Certificate[] getCertificateChain(String alias);

	public abstract X509Certificate getCertificate();

	public abstract String encryptValue(String use, byte[] key);

	public abstract PrivateKey getPrivateKey(String alias, String password);

	public abstract PublicKey getPublicKey(String alias, byte[] keyData);

	public abstract SecretKeyData getSecretKey(String password, byte[] keyData);

	public abstract void setData(int type, byte[] data, String alias);

	public abstract void addCertificate(X509Certificate certificate);

	public abstract String getPassword(String alias, String password);
}
