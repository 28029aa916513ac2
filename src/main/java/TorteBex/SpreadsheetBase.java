package TorteBex;

import java.io.ByteArrayInputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.OffsetDateTime;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Client of a spreadsheet service's Atom feeds (GData version 3): the spreadsheets feed, each
 * spreadsheet's worksheets feed, and each worksheet's list (rows) and cells feeds, with batch cell
 * updates. The names lists hold the feed's title first, then one title per entry. The sheet-level
 * operations of SpreadsheetFeedClient are declared here and reached under the names that
 * SpreadsheetDocument uses.
 */
abstract class SpreadsheetBase extends ComponentBase {
	static final String ATOM = "http://www.w3.org/2005/Atom";
	static final String GS = "http://schemas.google.com/spreadsheets/2006";
	static final String BATCH = "http://schemas.google.com/gdata/batch";
	static final String WORKSHEETS_REL = GS + "#worksheetsfeed";
	static final String LIST_REL = GS + "#listfeed";
	static final String CELLS_REL = GS + "#cellsfeed";
	static final String BATCH_REL = "http://schemas.google.com/g/2005#batch";
	static final String ATOM_TYPE = "application/atom+xml";

	/** A date pattern (SimpleDateFormat) for the times shown; empty shows them as sent. */
	static class DateFormat {
		private String pattern = "";

		public String getPattern() {
			return pattern;
		}

		public void setPattern(String pattern) {
			// The formatter is built only to validate the pattern. A bad pattern throws
			// IllegalArgumentException here, and the old pattern stays.
			new SimpleDateFormat(pattern);
			this.pattern = pattern;
		}

		String format(String rfc3339) {
			if (pattern.isEmpty() || rfc3339.isEmpty()) {
				return rfc3339;
			}
			// The text must be an RFC 3339 time with an offset, or OffsetDateTime.parse throws.
			// The output uses the JVM's default time zone, not the offset that was sent.
			return new SimpleDateFormat(pattern).format(Date.from(OffsetDateTime.parse(rfc3339).toInstant()));
		}
	}

	/** One entry of a feed: its fields ("id" is the last part of its Atom id) and links. */
	static class Entry {
		final Vector<NameValuePair> fields = new Vector<NameValuePair>();
		final Map<String, String> links = new HashMap<String, String>();
		String fullId = "";

		String get(String name) {
			for (NameValuePair f : fields) {
				if (f.getName().equals(name)) {
					return f.getValue();
				}
			}
			// A missing field reads as "". With duplicate names, the first one wins.
			return "";
		}
	}

	/** One cell of the cells feed with its entry data. */
	static class CellItem {
		CellEntry cell;
		String fullId;
		String edit;
		String updated;
	}

	public DateFormat dateFormat = new DateFormat();
	private int authorFormat;
	private AuthenticatorSettings authenticator;
	private TransportSettings transport;
	private CredentialSet credentials;
	private CredentialSet proxyCredentials;
	private CredentialSet backupCredentials;

	private Vector<NameValuePair> searchCriteria = new Vector<NameValuePair>();
	private Vector spreadsheetList = new Vector();
	private NameList spreadsheetNames = new NameList();
	private int selectedSpreadsheet = -1;
	private Vector worksheetList = new Vector();
	private NameList worksheetNames = new NameList();
	private int selectedWorksheet = -1;
	private String newTitle = "";
	private int newRowCount;
	private int newColumnCount;
	private List<Entry> rows = new ArrayList<Entry>();
	private int selectedRow = -1;
	private String entryKey = "";
	private String entryData = "";
	private int startRow = 1;
	private int startColumn = 1;
	private int rangeRows;
	private int rangeColumns;
	private String cellsFeed = "";
	private List<CellItem> cells = new ArrayList<CellItem>();
	private int selectedCell = -1;
	private boolean batchMode;
	private List<CellItem> pending = new ArrayList<CellItem>();
	private String pendingBatchUrl = "";

	SpreadsheetBase(Object owner, Object context) {
		super(context);
		this.baseUrl = "https://spreadsheets.google.com";
	}

	/**
	 * Settings, batch mode, the cell range and the batch URL survive a reset. Only listings,
	 * selections and queued updates are dropped.
	 */
	public void reset() {
		searchCriteria.clear();
		spreadsheetList = new Vector();
		spreadsheetNames = new NameList();
		selectedSpreadsheet = -1;
		worksheetList = new Vector();
		worksheetNames = new NameList();
		selectedWorksheet = -1;
		rows.clear();
		selectedRow = -1;
		entryKey = "";
		entryData = "";
		cells.clear();
		cellsFeed = "";
		selectedCell = -1;
		pending.clear();
	}

	// --- Settings ---

	public void setAuthToken(String token) {
		// A null token is stored as "".
		this.authToken = token == null ? "" : token;
	}

	public String getSourceName() {
		return baseUrl;
	}

	public void setLogRawData(boolean on) {
		this.captureRaw = on;
	}

	public int getAuthorFormat() {
		return authorFormat;
	}

	/** 0 shows the author's name, 1 the e-mail address, 2 both as "name <email>". */
	public void setAuthorFormat(int format) {
		if (format < 0 || format > 2) {
			throw new SpreadsheetException(913, "AuthorFormat must be 0, 1 or 2.");
		}
		this.authorFormat = format;
	}

	public void setAuthenticator(AuthenticatorSettings s) { this.authenticator = s; }
	public AuthenticatorSettings getAuthenticator() { return authenticator; }
	public void setTransport(TransportSettings s) { this.transport = s; }
	public TransportSettings getTransport() { return transport; }
	public void setCredentials(CredentialSet s) { this.credentials = s; }
	public CredentialSet getCredentials() { return credentials; }
	public void setProxyCredentials(CredentialSet s) { this.proxyCredentials = s; }
	public CredentialSet getProxyCredentials() { return proxyCredentials; }
	public CredentialSet getBackupCredentials() { return backupCredentials; }

	static int stringLength(String s) {
		return lengthOf(s);
	}

	// --- The sheet-level operations (SpreadsheetFeedClient) and the names they go by ---

	public abstract void setTitle(String title);
	public abstract String getTitle();
	public abstract void setEntryId(String id);
	public abstract void setColumnLimit(String id, int columns);
	public abstract void setRowLimit(String id, int rows);
	public abstract void setSheetDimensions(String id, String title, int rows, int columns);
	public abstract void growRows(String id, int count);
	public abstract void growColumns(String id, int count);
	public abstract void selectSheet(String id);
	public abstract void fetchCells(String id, int row, int column, int rows, int columns);
	public abstract void readCells(String id, int row, int column);
	public abstract void clearSheet(String id);
	public abstract boolean tryGetCells(String id, int[] rows, int[] columns, Object[] values);

	public void setSpreadsheetId(String id) { setEntryId(id); }
	public void setSpreadsheetTitle(String title) { setTitle(title == null ? "" : title); }
	public void setColumnCount(String id, int columns) { setColumnLimit(id, columns); }
	public void setRowCount(String id, int rows) { setRowLimit(id, rows); }
	public void updateSheet(String id, String title, int rows, int columns) { setSheetDimensions(id, title, rows, columns); }
	public void insertRows(String id, int count) { growRows(id, count); }
	public void insertColumns(String id, int count) { growColumns(id, count); }
	public void listRows(String id) { selectSheet(id); }
	public void loadCells(String id, int row, int column, int rows, int columns) { fetchCells(id, row, column, rows, columns); }
	public void loadCellRange(String id, int row, int column) { readCells(id, row, column); }
	public void beginCellRanges(String id) { clearSheet(id); }
	public boolean nextCellRange(String id, int[] rows, int[] columns, Object[] values) { return tryGetCells(id, rows, columns, values); }

	// --- Spreadsheets feed ---

	public Vector getSearchCriteria() {
		return searchCriteria;
	}

	public void addSearchCriterion(String name, String value) {
		searchCriteria.add(new NameValuePair(name, value));
	}

	/** Lists the spreadsheets that meet the search criteria; "entryID" asks for one by its id. */
	public void listSpreadsheets() {
		String url = baseUrl + "/feeds/spreadsheets/private/full";
		StringBuilder query = new StringBuilder();
		for (NameValuePair c : searchCriteria) {
			if (c.getName().equals("entryID")) {
				// An entryID goes into the path and every other criterion goes into the query. For
				// example, title=Budget plus entryID=abc gives .../full/abc?title=Budget.
				url += "/" + encode(c.getValue());
			} else {
				// The first query criterion gets "?" and each later one gets "&".
				query.append(query.length() == 0 ? "?" : "&").append(encode(c.getName())).append('=').append(encode(c.getValue()));
			}
		}
		Vector list = new Vector();
		NameList names = new NameList();
		try {
			Document doc = parse(get(url + query));
			// Index 0 holds the feed title, so spreadsheet i is name i + 1.
			names.add(text(doc.getDocumentElement(), "title"));
			for (Element e : entries(doc)) {
				Entry entry = readEntry(e);
				Element author = child(e, ATOM, "author");
				entry.fields.add(new NameValuePair("author", author == null ? "" : text(author, "name")));
				entry.fields.add(new NameValuePair("email", author == null ? "" : text(author, "email")));
				list.add(entry);
				names.add(entry.get("title"));
			}
		} catch (SpreadsheetException e) {
			// An id that names no spreadsheet lists nothing.
			if (e.getCode() != 404) {
				throw e;
			}
		}
		// The lists are replaced only after a successful read or a 404. Any other error leaves the
		// previous lists and selection in place.
		spreadsheetList = list;
		spreadsheetNames = names;
		selectedSpreadsheet = -1;
	}

	public Vector getSpreadsheetList() {
		return spreadsheetList;
	}

	public void setSpreadsheetList(Vector list) {
		this.spreadsheetList = list;
	}

	public NameList getSpreadsheetNames() {
		return spreadsheetNames;
	}

	public void setSpreadsheetNames(NameList names) {
		this.spreadsheetNames = names;
	}

	public int getSpreadsheetCount() {
		return spreadsheetList.size();
	}

	/** Selects a listed spreadsheet and takes its title; an index outside the list selects none. */
	public void selectSpreadsheet(int index) {
		selectedSpreadsheet = index >= 0 && index < spreadsheetList.size() ? index : -1;
		if (selectedSpreadsheet >= 0) {
			// Selecting a spreadsheet also sets the title used by the sheet-level operations.
			setTitle(spreadsheet().get("title"));
		}
	}

	public int getSelectedSpreadsheet() {
		return selectedSpreadsheet;
	}

	private Entry spreadsheet() {
		if (selectedSpreadsheet < 0) {
			throw new SpreadsheetException(911, "No spreadsheet is selected.");
		}
		return (Entry) spreadsheetList.get(selectedSpreadsheet);
	}

	public Vector getEntryAttributes() {
		// This returns an empty list when nothing is selected, whereas spreadsheet() throws error
		// 911.
		return selectedSpreadsheet < 0 ? new Vector() : spreadsheet().fields;
	}

	public String getAuthor() {
		String name = spreadsheet().get("author");
		String email = spreadsheet().get("email");
		return authorFormat == 0 ? name : authorFormat == 1 ? email : name + " <" + email + ">";
	}

	public String getLastUpdated() {
		return dateFormat.format(spreadsheet().get("updated"));
	}

	// --- Worksheets feed ---

	public void listWorksheets() {
		// If the entry has no worksheets link, get throws error 919.
		Document doc = parse(get(spreadsheet().links.get(WORKSHEETS_REL)));
		Vector list = new Vector();
		NameList names = new NameList();
		// As with spreadsheets, index 0 is the feed title and worksheet i is name i + 1.
		names.add(text(doc.getDocumentElement(), "title"));
		for (Element e : entries(doc)) {
			Entry entry = readEntry(e);
			entry.fields.add(new NameValuePair("gs:rowCount", textNS(e, GS, "rowCount")));
			entry.fields.add(new NameValuePair("gs:colCount", textNS(e, GS, "colCount")));
			list.add(entry);
			names.add(entry.get("title"));
		}
		worksheetList = list;
		worksheetNames = names;
		selectedWorksheet = -1;
	}

	public Vector getWorksheetList() {
		return worksheetList;
	}

	public void setWorksheetList(Vector list) {
		this.worksheetList = list;
	}

	public NameList getWorksheetNames() {
		return worksheetNames;
	}

	public void setWorksheetNames(NameList names) {
		this.worksheetNames = names;
	}

	public int getWorksheetCount() {
		return worksheetList.size();
	}

	public int getSheetCount() {
		return getWorksheetCount();
	}

	/** Selects a listed worksheet; -1 (or an index outside the list) selects none, for a new one. */
	public void selectWorksheet(int index) {
		selectedWorksheet = index >= 0 && index < worksheetList.size() ? index : -1;
	}

	public void selectSheet(int index) {
		selectWorksheet(index);
	}

	public void selectSheetEntry(int index) {
		selectWorksheet(index);
	}

	public int getSelectedWorksheet() {
		return selectedWorksheet;
	}

	private Entry worksheet() {
		if (selectedWorksheet < 0) {
			throw new SpreadsheetException(912, "No worksheet is selected.");
		}
		return (Entry) worksheetList.get(selectedWorksheet);
	}

	public Vector getWorksheetFields() {
		return selectedWorksheet < 0 ? new Vector() : worksheet().fields;
	}

	public Vector getSheetAttributes() {
		return getWorksheetFields();
	}

	public Vector getSheetEntryAttributes() {
		return getWorksheetFields();
	}

	public String getSheetTitle() {
		return worksheet().get("title");
	}

	public String getSheetUpdated() {
		return worksheet().get("updated");
	}

	public int getSheetRowCount() {
		return toInt(worksheet().get("gs:rowCount"));
	}

	public int getSheetColumnCount() {
		return toInt(worksheet().get("gs:colCount"));
	}

	public void setWorksheetTitle(String title) {
		this.newTitle = title;
	}

	public void setWorksheetRowCount(int rows) {
		this.newRowCount = rows;
	}

	public void setWorksheetColumnCount(int columns) {
		this.newColumnCount = columns;
	}

	private byte[] worksheetXml() {
		// The title is XML-escaped. The counts are written as they are, including zero or negative
		// values.
		return ("<entry xmlns=\"" + ATOM + "\" xmlns:gs=\"" + GS + "\"><title>" + xml(newTitle) + "</title><gs:rowCount>"
				+ newRowCount + "</gs:rowCount><gs:colCount>" + newColumnCount + "</gs:colCount></entry>").getBytes(StandardCharsets.UTF_8);
	}

	public void addWorksheet() {
		send("POST", spreadsheet().links.get(WORKSHEETS_REL), ATOM_TYPE, worksheetXml(), "GData-Version", "3.0");
	}

	public void updateWorksheet() {
		// If-Match "*" makes the update apply whatever version the service currently holds.
		send("PUT", worksheet().links.get("edit"), ATOM_TYPE, worksheetXml(), "GData-Version", "3.0", "If-Match", "*");
	}

	/** Deletes the selected worksheet; the selection stays as it was. */
	public void deleteWorksheet() {
		send("DELETE", worksheet().links.get("edit"), null, null, "GData-Version", "3.0", "If-Match", "*");
	}

	// --- List feed (rows after the header row) ---

	public void listRows() {
		List<Entry> list = new ArrayList<Entry>();
		// Each row keeps its content text as the "content" field, and selectRow copies it into the
		// entry data.
		for (Element e : entries(parse(get(worksheet().links.get(LIST_REL))))) {
			Entry entry = readEntry(e);
			entry.fields.add(new NameValuePair("content", text(e, "content")));
			list.add(entry);
		}
		rows = list;
		selectedRow = -1;
	}

	public int getRowCount() {
		return rows.size();
	}

	public int getRowEntryCount() {
		return getRowCount();
	}

	/** Selects a row and takes its edit link as entry key and its content as entry data. */
	public void selectRow(int index) {
		selectedRow = index >= 0 && index < rows.size() ? index : -1;
		if (selectedRow >= 0) {
			// The edit link becomes the entry key that deleteRow sends to. setEntryKey can replace
			// it.
			entryKey = rows.get(selectedRow).links.get("edit");
			entryData = rows.get(selectedRow).get("content");
		}
	}

	public void selectRowEntry(int index) {
		selectRow(index);
	}

	public String getRowUpdated() {
		return selectedRow < 0 ? "" : rows.get(selectedRow).get("updated");
	}

	public String getEntryKey() {
		return entryKey;
	}

	public void setEntryKey(String key) {
		this.entryKey = key;
	}

	public String getEntryData() {
		return entryData;
	}

	public void setEntryData(String data) {
		this.entryData = data;
	}

	/** Deletes the row that the entry key names, shifting the rows below it up. */
	public void deleteRow() {
		send("DELETE", entryKey, null, null, "GData-Version", "3.0", "If-Match", "*");
	}

	// --- Cells feed ---

	public void setStartRow(int row) { this.startRow = row; }
	public void setStartColumn(int column) { this.startColumn = column; }
	public void setRangeRows(int rows) { this.rangeRows = rows; }
	public void setRangeColumns(int columns) { this.rangeColumns = columns; }

	public void setBatchMode(boolean on) {
		this.batchMode = on;
	}

	/** Reads the range set of the selected worksheet, empty cells included. */
	public void fetchRange() {
		readRange();
	}

	private void readRange() {
		// Bounds are inclusive. For example, startRow 2 with rangeRows 3 asks for rows 2 to 4. A
		// range of 0 gives a max below the min.
		String url = worksheet().links.get(CELLS_REL) + "?min-row=" + startRow + "&max-row=" + (startRow + rangeRows - 1)
				+ "&min-col=" + startColumn + "&max-col=" + (startColumn + rangeColumns - 1) + "&return-empty=true";
		loadCellFeed(new String(get(url), StandardCharsets.UTF_8));
	}

	/** Sends the queued cell updates, then reads the range of the last feed again. */
	public void queryCells() {
		// Queued updates are committed first, so the read that follows reflects them.
		commitChanges();
		readRange();
	}

	public Object getCells() {
		return cellsFeed;
	}

	/** Takes the cells of a cells feed's text; its range becomes the range read next. */
	public void loadCellFeed(String feed) {
		Document doc = parse(feed.getBytes(StandardCharsets.UTF_8));
		List<CellItem> list = new ArrayList<CellItem>();
		int minRow = Integer.MAX_VALUE, minCol = Integer.MAX_VALUE, maxRow = 0, maxCol = 0;
		for (Element e : entries(doc)) {
			Element gs = child(e, GS, "cell");
			CellItem item = new CellItem();
			int row = toInt(gs.getAttribute("row"));
			int col = toInt(gs.getAttribute("col"));
			item.cell = new CellEntry(row, col, gs.getAttribute("inputValue"), gs.getTextContent(),
					gs.hasAttribute("numericValue") ? gs.getAttribute("numericValue") : null);
			Entry entry = readEntry(e);
			item.fullId = entry.fullId;
			item.edit = entry.links.get("edit");
			item.updated = entry.get("updated");
			list.add(item);
			minRow = Math.min(minRow, row);
			minCol = Math.min(minCol, col);
			maxRow = Math.max(maxRow, row);
			maxCol = Math.max(maxCol, col);
		}
		// An empty feed leaves the previous range unchanged.
		if (!list.isEmpty()) {
			startRow = minRow;
			startColumn = minCol;
			rangeRows = maxRow - minRow + 1;
			rangeColumns = maxCol - minCol + 1;
		}
		String batch = links(doc.getDocumentElement()).get(BATCH_REL);
		// The batch URL is replaced only when the feed carries a batch link. Otherwise the last
		// one is kept.
		if (batch != null) {
			pendingBatchUrl = batch;
		}
		cells = list;
		cellsFeed = feed;
		selectedCell = -1;
	}

	public int getCellCount() {
		return cells.size();
	}

	public void selectCell(int index) {
		// The index is stored unchecked. getCell and the other cell getters throw
		// IndexOutOfBoundsException for an index outside the list, including -1.
		selectedCell = index;
	}

	public CellEntry getCell() {
		return cells.get(selectedCell).cell;
	}

	public Vector getCellAttributes() {
		CellItem item = cells.get(selectedCell);
		Vector<NameValuePair> fields = new Vector<NameValuePair>();
		fields.add(new NameValuePair("id", lastPart(item.fullId)));
		fields.add(new NameValuePair("updated", item.updated));
		return fields;
	}

	public String getCellLink() {
		return cells.get(selectedCell).updated;
	}

	/** Queues the selected cell's text as its new input value; outside batch mode it is sent at once. */
	public void updateCell() {
		// The queue holds the item itself, so the cell's text at commit time is what gets sent.
		// Selecting the same cell twice queues it twice.
		pending.add(cells.get(selectedCell));
		if (!batchMode) {
			commitChanges();
		}
	}

	public void resetBatch() {
		pending.clear();
	}

	/**
	 * Sends the queued updates as one batch. Each item the service refuses is reported as error 633
	 * with its row, column, batch id and reason.
	 */
	public void commitChanges() {
		if (pending.isEmpty()) {
			return;
		}
		StringBuilder sb = new StringBuilder("<feed xmlns=\"" + ATOM + "\" xmlns:batch=\"" + BATCH + "\" xmlns:gs=\"" + GS + "\">");
		for (CellItem item : pending) {
			CellEntry c = item.cell;
			// The batch id has the form R<row>C<column>, for example R2C5. Failures are decoded
			// back from this form below.
			sb.append("<entry><batch:id>R").append(c.getRow()).append('C').append(c.getColumn())
					.append("</batch:id><batch:operation type=\"update\"/><id>").append(xml(item.fullId))
					.append("</id><link rel=\"edit\" type=\"").append(ATOM_TYPE).append("\" href=\"").append(xml(item.edit))
					.append("\"/><gs:cell row=\"").append(c.getRow()).append("\" col=\"").append(c.getColumn())
					.append("\" inputValue=\"").append(xml(c.getText() == null ? "" : c.getText())).append("\"/></entry>");
		}
		// The queue is emptied before sending, so updates are not retried if the POST throws.
		pending.clear();
		Document doc = parse(send("POST", pendingBatchUrl, ATOM_TYPE, sb.append("</feed>").toString().getBytes(StandardCharsets.UTF_8),
				"GData-Version", "3.0", "If-Match", "*"));
		for (Element e : entries(doc)) {
			Element status = child(e, BATCH, "status");
			// An entry with no batch status counts as success (200).
			int code = status == null ? 200 : toInt(status.getAttribute("code"));
			if (code >= 300) {
				String id = textNS(e, BATCH, "id");
				// For "R2C5", r is 2, which gives row "2" (from index 1 to 2) and column "5".
				int r = id.indexOf('C');
				fireError(633, "Batch update failed. Row: " + id.substring(1, r) + ", Column: " + id.substring(r + 1) + ". Batch id: " + id
						+ ". Reason: " + status.getAttribute("reason").replace(".", "") + ".");
			}
		}
	}

	// --- Events of the exchange ---

	@Override
	protected void onTransfer(int direction, long bytes, byte[] data) {
		fireTransfer(direction, bytes, data);
	}

	/**
	 * This is an empty hook. Subclasses override it to receive the transfer events forwarded by
	 * onTransfer.
	 */
	public void fireTransfer(int direction, long bytes, byte[] data) {
	}

	// --- Feed helpers ---

	private byte[] get(String url) {
		// A missing feed link arrives here as null and is reported as error 919.
		if (url == null) {
			throw new SpreadsheetException(919, "The service sent no link for this feed.");
		}
		return send("GET", url, null, null, "GData-Version", "3.0");
	}

	private static String encode(String s) {
		// This is form encoding, so a space becomes "+" rather than "%20".
		return URLEncoder.encode(s, StandardCharsets.UTF_8);
	}

	static String xml(String s) {
		return ExcelFormatUtils.escapeXml(s);
	}

	private static String lastPart(String id) {
		// An id without '/' is returned whole.
		return id.substring(id.lastIndexOf('/') + 1);
	}

	private static Document parse(byte[] data) {
		try {
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			f.setNamespaceAware(true);
			// A feed that contains a DOCTYPE fails to parse and is reported as error 919.
			f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			return f.newDocumentBuilder().parse(new ByteArrayInputStream(data));
		} catch (Exception e) {
			throw new SpreadsheetException(919, "The service sent a feed that cannot be read: " + AsnException.describe(e));
		}
	}

	/** The entries of a feed, or the document itself when it is a single entry. */
	private static List<Element> entries(Document doc) {
		List<Element> list = new ArrayList<Element>();
		Element root = doc.getDocumentElement();
		// A root entry is accepted without a namespace check, but feed children must be in the
		// Atom namespace.
		if ("entry".equals(root.getLocalName())) {
			list.add(root);
		} else {
			for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling()) {
				if (n instanceof Element && "entry".equals(n.getLocalName()) && ATOM.equals(n.getNamespaceURI())) {
					list.add((Element) n);
				}
			}
		}
		return list;
	}

	private static Entry readEntry(Element e) {
		Entry entry = new Entry();
		entry.fullId = text(e, "id");
		entry.fields.add(new NameValuePair("id", lastPart(entry.fullId)));
		entry.fields.add(new NameValuePair("title", text(e, "title")));
		entry.fields.add(new NameValuePair("updated", text(e, "updated")));
		entry.links.putAll(links(e));
		return entry;
	}

	private static Map<String, String> links(Element e) {
		Map<String, String> links = new HashMap<String, String>();
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
			// Links of any namespace are taken. A later link with the same rel overwrites an
			// earlier one.
			if (n instanceof Element && "link".equals(n.getLocalName())) {
				links.put(((Element) n).getAttribute("rel"), ((Element) n).getAttribute("href"));
			}
		}
		return links;
	}

	private static Element child(Element e, String ns, String name) {
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
			// Only direct children are searched, and the first match is returned.
			if (n instanceof Element && name.equals(n.getLocalName()) && ns.equals(n.getNamespaceURI())) {
				return (Element) n;
			}
		}
		return null;
	}

	private static String text(Element e, String name) {
		return textNS(e, ATOM, name);
	}

	private static String textNS(Element e, String ns, String name) {
		Element c = child(e, ns, name);
		return c == null ? "" : c.getTextContent();
	}
}
