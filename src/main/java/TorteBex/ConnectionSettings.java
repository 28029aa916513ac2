/*
 * Holds the user name, domain, realm, KDC, port and proxy server used for a connection. Before
 * attach, each value lives only in this object. attach copies the current values into a
 * SettingsStore, and from then on the setters write to the store and then to the local field,
 * while the getters read from the store alone. The server value is never forwarded and always
 * stays local. clone uses Object.clone, so a copy shares the same attached store.
 */
package TorteBex;

public class ConnectionSettings implements Cloneable {
	
	private SettingsStore target = null;
	
	private String userName;
	private String domain;
	private String realm;
	private String kdc;
	private int port = 0;
	private String server = "";
	
	public ConnectionSettings() {
		
		this.kdc = "";
		this.realm = "";
		this.domain = "";
		this.userName = "";
		this.port = 0;
	}
	
	public void attach(SettingsStore store) {
		
		// store must not be null. Its current values are overwritten at once with this object's
		// fields.
		this.target = store;
		
		this.target.setRealm(this.realm);
		this.target.setDomain(this.domain);
		this.target.setPort(this.port);
		this.target.setUserName(this.userName);
		this.target.setKdc(this.kdc);
		
	}
	
	public SettingsStore getTarget() {
		return this.target;
	}
	
	public void setUserName(String userName) throws CompressionException {
		// The store is updated before the local field, so if the store's setter throws, the local
		// field keeps its old value. The other setters follow the same order.
		if(this.target != null)
			this.target.setUserName(userName);
		this.userName = userName;
	}

	public void setDomain(String domain) throws CompressionException {
		if(this.target != null)
			this.target.setDomain(domain);
		this.domain = domain;
	}
	
	public void setRealm(String realm) throws CompressionException {
		if(this.target != null)
			this.target.setRealm(realm);
		this.realm = realm;
	}
	
	public void setKdc(String kdc) throws CompressionException {
		if(this.target != null)
			this.target.setKdc(kdc);
		this.kdc = kdc;
	}
	
	public void setPort(int port) throws CompressionException {
		if(this.target != null)
			this.target.setPort(port);
		this.port = port;
	}
	
	public String getUserName() {

		// Once attached, the store's value wins even if the local field differs.
		return this.target == null ? this.userName : this.target.getUserName();	
	}
	
	public String getDomain() {

		return this.target == null ? this.domain : this.target.getDomain();
	}
	
	public String getRealm() {

		return this.target == null ? this.realm : this.target.getRealm();
	}
	
	public String getKdc() {

		return this.target == null ? this.kdc : this.target.getKdc();
	}
	
	public int getPort() {

		return this.target == null ? this.port : this.target.getPort();
	}
	
	/** The host requests go through (an HTTP proxy); "" for none. */
	public String getServer() {
		return this.server;
	}

	public void setServer(String server) {
		// A null server is stored as "", so getServer never returns null.
		this.server = server == null ? "" : server;
	}

	@Override
	public Object clone() throws CloneNotSupportedException {

		return super.clone();
	}

}
