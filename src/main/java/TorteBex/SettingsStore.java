package TorteBex;

/**
 * The backing store of a component's authentication settings, which ConnectionSettings mirrors
 * its values into once attached.
 */
public interface SettingsStore {
	/**
	 * The setters may reject a value with CompressionException; the getters declare no checked
	 * exception.
	 */
	void setUserName(String userName) throws CompressionException;

	void setDomain(String domain) throws CompressionException;

	void setRealm(String realm) throws CompressionException;

	void setKdc(String kdc) throws CompressionException;

	void setPort(int port) throws CompressionException;

	String getUserName();

	String getDomain();

	String getRealm();

	String getKdc();

	int getPort();
}
