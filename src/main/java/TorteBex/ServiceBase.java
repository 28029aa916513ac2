package TorteBex;

/**
 * A service that serves the driver at a URL once its licence has been checked.
 */
public class ServiceBase {
	protected boolean licensed;

	public ServiceBase() {
	}

	/**
	 * Refuses: no licence type is valid in this build, as no licence is ever installed.
	 */
	protected void checkLicense(String licType, String product) throws Exception {
		throw new Exception("No valid license for " + product + " was found (license type: " + licType
				+ "). Run with -install to activate one.");
	}

	public void start(String url) throws Exception {
		if (!licensed) {
			throw new Exception("The service is not licensed.");
		}
	}
}
