package TorteBex;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import com.jayway.jsonpath.JsonPath;

/**
 * Client of a file service's JSON API (Drive version 2) for spreadsheet files: list by query,
 * create (blank or as a copy), export to a local xlsx file and delete. Its events go to the
 * spreadsheet component that owns it, and with TransferredRequest on each exchange is logged there.
 */
class DriveClient extends ComponentBase {
	static final String XLSX = "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet";

	private final SpreadsheetDocument listener;
	private final Vector<NameValuePair> queryParams = new Vector<NameValuePair>();
	private List<Map<String, Object>> resources = new ArrayList<Map<String, Object>>();
	private int selected = -1;
	private String mimeType = "";
	private String sourceId = "";
	private boolean copyMode;
	private String localFile = "";
	private AuthenticatorSettings authenticator;
	private TransportSettings transport;
	private CredentialSet credentials;
	private CredentialSet proxyCredentials;

	DriveClient(Object owner, Object context, SpreadsheetDocument listener) {
		super(context);
		this.listener = listener;
		this.eventTarget = listener;
		// Every request path appends "/drive/v2/files" to this base.
		this.baseUrl = "https://www.googleapis.com";
	}

	@Override
	protected String handleConfig(ConfigRequest config) throws SpreadsheetException {
		if (config.matches("SentHeaders") && config.isQuery()) {
			return sentHeaders;
		} else if (config.matches("TransferredRequest")) {
			if (config.isQuery()) {
				return getTransferredRequest();
			}
			// Setting TransferredRequest turns logging of each exchange on or off; the reply is
			// "".
			captureRaw = config.getBooleanValue();
			return "";
		} else if (config.matches("TransferredData") && config.isQuery()) {
			return getTransferredData();
		}
		return super.handleConfig(config);
	}

	@Override
	protected void afterExchange() {
		if (captureRaw) {
			listener.logResponse(this);
		}
	}

	public void setAuthToken(String token) {
		// null becomes "", so the token is never null.
		this.authToken = token == null ? "" : token;
	}

	public void setAuthenticator(AuthenticatorSettings s) { this.authenticator = s; }
	public void setTransport(TransportSettings s) { this.transport = s; }
	public void setCredentials(CredentialSet s) { this.credentials = s; }
	public void setProxyCredentials(CredentialSet s) { this.proxyCredentials = s; }

	/**
	 * Clears the query, listing, selection and create and export settings. Authentication,
	 * transport and credentials are kept.
	 */
	public void reset() {
		queryParams.clear();
		resources = new ArrayList<Map<String, Object>>();
		selected = -1;
		mimeType = "";
		sourceId = "";
		copyMode = false;
		localFile = "";
	}

	public void addQueryParam(String name, String value) {
		queryParams.add(new NameValuePair(name, value));
	}

	/** The query parameters of the next listing. */
	public Vector getQueryParams() {
		return queryParams;
	}

	/** Lists the files that the query parameters ask for. */
	public void listResources() {
		StringBuilder url = new StringBuilder(baseUrl + "/drive/v2/files");
		for (NameValuePair p : queryParams) {
			// The first pair opens with '?' and later pairs with '&'. Example: q = "title = 'a'"
			// gives ?q=title%20%3D%20%27a%27.
			url.append(url.indexOf("?") < 0 ? '?' : '&').append(encode(p.getName())).append('=').append(encode(p.getValue()));
		}
		// A reply without an items list gives an empty listing. Any earlier selection is cleared.
		Object items = json(send("GET", url.toString(), null, null)).get("items");
		resources = new ArrayList<Map<String, Object>>();
		if (items instanceof List) {
			for (Object item : (List<?>) items) {
				// Items that aren't JSON objects become empty maps, keeping indexes in step with
				// the reply.
				resources.add(map(item));
			}
		}
		selected = -1;
	}

	public int getResourceCount() {
		return resources.size();
	}

	public void selectResource(int index) {
		// An index out of range clears the selection instead of failing.
		selected = index >= 0 && index < resources.size() ? index : -1;
	}

	public int getSelectedIndex() {
		return selected;
	}

	/** The selected file's modification time as sent (RFC 3339), "" when none is selected. */
	public String getResourceUpdated() {
		return selected < 0 || resources.get(selected).get("modifiedDate") == null ? "" : resources.get(selected).get("modifiedDate").toString();
	}

	public void setMimeType(String mimeType) {
		this.mimeType = mimeType;
	}

	public void setSourceId(String sourceId) {
		this.sourceId = sourceId;
	}

	public void setCopyMode(boolean copyMode) {
		this.copyMode = copyMode;
	}

	/** Creates a file of the MIME type set, or in copy mode a copy of the source file; it is selected. */
	public void createResource(String title) {
		Map<String, Object> body = new LinkedHashMap<String, Object>();
		body.put("title", title);
		String url = baseUrl + "/drive/v2/files";
		// In copy mode only the title is sent, to the source's copy path; mimeType is not used.
		if (copyMode) {
			url += "/" + encode(sourceId) + "/copy";
		} else {
			body.put("mimeType", mimeType);
		}
		// The listing is replaced by the one created file, at index 0.
		resources = new ArrayList<Map<String, Object>>();
		resources.add(json(send("POST", url, "application/json", JsonPath.parse(body).jsonString().getBytes(StandardCharsets.UTF_8))));
		selected = 0;
	}

	public void setLocalFile(String path) {
		this.localFile = path;
	}

	/** Exports the selected spreadsheet as xlsx into the local file. */
	public void downloadFile() {
		Map<String, Object> file = selectedFile();
		Map<String, Object> links = map(file.get("exportLinks"));
		// The xlsx export link is preferred over downloadUrl. When both are missing the result is
		// error 911.
		Object url = links.get(XLSX) != null ? links.get(XLSX) : file.get("downloadUrl");
		if (url == null) {
			throw new SpreadsheetException(911, "The file cannot be exported.");
		}
		// The whole file is held in memory before it is written.
		byte[] data = send("GET", url.toString(), null, null);
		// Creates or truncates the local file. A blank path fails here and is reported as error 0.
		try (OutputStream out = new FileOutputStream(localFile)) {
			out.write(data);
		} catch (IOException e) {
			throw new SpreadsheetException(0, "Cannot write " + localFile + ": " + AsnException.describe(e));
		}
	}

	/** Deletes the selected file. */
	public void deleteFile() {
		send("DELETE", baseUrl + "/drive/v2/files/" + encode(String.valueOf(selectedFile().get("id"))), null, null);
		// The local entry is dropped, and the selection cleared, only after the DELETE request
		// returns.
		resources.remove(selected);
		selected = -1;
	}

	private Map<String, Object> selectedFile() {
		if (selected < 0) {
			throw new SpreadsheetException(911, "No file is selected.");
		}
		return resources.get(selected);
	}

	private static Map<String, Object> json(byte[] data) {
		try {
			// Only a JSON object is accepted. An array, a scalar or unparsable text ends in error
			// 919.
			Object value = JsonPath.parse(new String(data, StandardCharsets.UTF_8)).json();
			if (value instanceof Map) {
				return map(value);
			}
		} catch (RuntimeException e) {
			throw new SpreadsheetException(919, "The service sent a reply that cannot be read: " + AsnException.describe(e));
		}
		throw new SpreadsheetException(919, "The service sent a reply that cannot be read.");
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> map(Object value) {
		// Anything but a JSON object becomes an empty map, so lookups give null instead of
		// failing.
		return value instanceof Map ? (Map<String, Object>) value : new LinkedHashMap<String, Object>();
	}

	private static String encode(String s) {
		// URLEncoder writes a space as '+', which is changed to %20. A literal plus is already %2B
		// and stays as it is.
		return URLEncoder.encode(s, StandardCharsets.UTF_8).replace("+", "%20");
	}
}
