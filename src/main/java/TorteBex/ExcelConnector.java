package TorteBex;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.UUID;

public class ExcelConnector {

/**
 * Contains methods and functions to read and write to an Excel workbook.
 */
//Excel constants
private static final String EXCEL_95 = "95";
private static final String EXCEL_97_2003 = "97-2003";
private static final String EXCEL_2007 = "2007";
private static final String VERSION_AUTO = "AUTO";
private static final String DATE_TIME_TYPE = "Date&Time";

protected static final String FILE_PARAM_DOC = "<input name=file desc='The path to the Excel workbook.'/>";
protected static final String SHEET_PARAM_DOC = "<input name=sheet desc='The name of the Excel worksheet.' required='true' />";
protected static final String VERSION_PARAM_DOC = "<input name=version desc='The version of Excel you are using.' default='AUTO' values='AUTO,95,97-2003,2007' />";
protected static final String EMPTY_DOC = "";
protected static final String NEXT_ROWS_LOCATION = "rows@next";

public enum HeaderLocation{Top, Bottom, None, Left, Right, NoneVertical};

//File extensions that we should treat as Excel 2007
private static final String[] EXCEL_EXTENSIONS = new String[] {".xlsx", ".xlsm"};

//Format yyyy-MM-ddTHH:mm:ss.S
private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.S");

private static final Hashtable<String, Hashtable<String, AbstractSheetReader>> sheetCache = new Hashtable<String, Hashtable<String, AbstractSheetReader>>();
private static final Hashtable<String, Workbook> workbookCacheByHandle = new Hashtable<String, Workbook>();

protected static Object cacheLock = new Object();

/**
 * If the length of handle is zero, this method will use the original connection ID instead.
 */
protected static String getHandle(OperationContext props)
		throws ExcelCheckedException
{
	String handle = props.getProperty("handle");
	if (NameUtils.isEmpty(handle))
		handle = props.getProperty("ConnectionId");

	return handle;
} //getHandle


/**
 * Determine whether to use the Excel 2007 version of the api or the >= 2000 version.
 */
protected static boolean isExcel2007(OperationContext props)
	throws ExcelCheckedException
{
	String handle = getHandle(props);

	// A handle already present in the workbook cache counts as 2007 without checking version or
	// file, so an open workbook keeps its path until it is closed.
	if (!NameUtils.isEmpty(handle) && workbookCacheByHandle.containsKey(handle))
		return true;

	String version = props.getProperty("version");
        String file = props.getProperty("file");
        file = NameUtils.getExtension(file);
        // The extension check comes before the version check, so even an explicit "2007" version
        // throws when the file has no extension.
        if (NameUtils.isEmpty(file)) {
            throw ExcelErrors.create("CreateException",
					"You must specify an Excel file: Set the ExcelFile property to an .xlsx file.");
        }
	// A null version throws NullPointerException here; only an exact "2007" or "AUTO" with an
	// .xlsx or .xlsm extension selects the 2007 path, so "95" and "97-2003" both return false.
	boolean excel2007 = version.compareTo(EXCEL_2007) == 0;
	if (! excel2007)
		excel2007 = version.compareTo(VERSION_AUTO) == 0 ? file != null && (Arrays.asList(EXCEL_EXTENSIONS).indexOf(file.toLowerCase()) > -1) : excel2007;

	return excel2007;
} //isExcel2007


/**
 * Returns a reader for accessing data of the specified sheet.
 */
protected AbstractSheetReader getOrCreateSheet(String sheet, String file, OperationContext props)
	throws ExcelCheckedException
{
	//If the reader already exists, use that.
	if (!NameUtils.isEmpty(file))
	{
		synchronized(cacheLock)
        {
            if (sheetCache.containsKey(file) && sheetCache.get(file).containsKey(sheet))
            	return sheetCache.get(file).get(sheet);
		}
	}

	AbstractSheetReader reader;
	HeaderLocation location = parseHeaderLocation(props.getProperty("headerlocation"));

	//An existing Workbook, or a header location of NoneVertical or Left,
	//needs a RowCursor; any other header location uses an ExcelCursor.
	if (getWorkbook(props, file, false, false) != null)
	{
		reader = new RowCursor(props, file);
	}
	else if (location == HeaderLocation.NoneVertical || location == HeaderLocation.Left)
	{
		reader = new RowCursor(props, file);
	}
	else
	{
		reader = new ExcelCursor(props, file);
	}

	// The cursor is positioned before caching, so a reader taken from the cache is never
	// positioned a second time.
	reader.updateCursor();

	//Attempt to reuse the sheet for this file if it is cacheable.
	if (!NameUtils.isEmpty(file))
		cacheSheet(file, sheet, reader);

	return reader;
} //getOrCreateSheet(String)


/**
 * Creates an Excel Workbook reader for the given file or retrieves it from a cache.
 */
protected Workbook getWorkbook(OperationContext props, String handle, boolean create, boolean cacheable)
	throws ExcelCheckedException
{
	synchronized (cacheLock)
    {
		if (!NameUtils.isEmpty(handle) && workbookCacheByHandle.containsKey(handle))
			return workbookCacheByHandle.get(handle);

		if (create)
		{
			Workbook workbook = createWorkbook(props);

			// A workbook is kept by handle only when cacheable is false, so a workbook created
			// with cacheable true is handed back but never reused by a later call.
			if (! cacheable && ! NameUtils.isEmpty(handle))
				workbookCacheByHandle.put(handle, workbook);

			return workbook;
		}

		return null;
    }
} //getWorkbook(Workbook)


/**
 * Closes a reusable workbook with the given handle.
 */
protected void closeWorkbooks(String handle)
{
	synchronized (cacheLock)
    {
		// The sheet cache is keyed by file while the workbook cache is keyed by handle, so both
		// are cleared only when the same string serves as both.
		if (sheetCache.containsKey(handle))
		{
			Enumeration keys = sheetCache.get(handle).keys();
			while (keys.hasMoreElements())
			{
				AbstractSheetReader reader = sheetCache.get(handle).get(keys.nextElement());
				if (reader != null)
					reader.reset();
			}

			sheetCache.remove(handle);
		}

		if (workbookCacheByHandle.containsKey(handle))
		{
			Workbook workbook = workbookCacheByHandle.get(handle);
			// Cross-sheet references are switched off before the final save, in the same order
			// updateCells uses when CloseFile is set.
			workbook.setCrossSheetReferences(false);
			//Only save the file if we have to.
			if (!workbook.isReadOnly())
				saveWorkbookAs(workbook, workbook.getFile(), true);

			workbookCacheByHandle.remove(handle);
		}
    }
} //closeWorkbooks


/**
 * Closes the reusable sheet from the cache of workbooks.
 */
protected void closeSheet(String sheet, String handle)
	throws ExcelCheckedException
{
	synchronized (cacheLock)
    {
		// Only the cached reader is reset and dropped; the workbook cached under the same handle
		// stays open.
		if (sheetCache.containsKey(handle) && sheetCache.get(handle).containsKey(sheet))
		{
			AbstractSheetReader reader = sheetCache.get(handle).get(sheet);
			if (reader != null)
				reader.reset();

			sheetCache.get(handle).remove(sheet);
		}
    }
} //closeSheet


/**
 * Caches the given sheet reader so it can be reused later.
 */
protected void cacheSheet(String file, String sheet, AbstractSheetReader reader)
{
	synchronized (cacheLock)
    {
		if (sheetCache.containsKey(file))
			sheetCache.get(file).put(sheet, reader);
		else
		{
			// Each file gets its own sheet table on first use; a later reader for the same sheet
			// replaces the earlier one without resetting it.
			sheetCache.put(file, new Hashtable<String, AbstractSheetReader>());
			sheetCache.get(file).put(sheet, reader);
		}
    }
} //cacheSheet


/**
 * Writes the given cell values to the specified Workbook object.
 */
protected void updateCells(Workbook workbook, OperationContext props, String sheet, int row)
	throws ExcelCheckedException
{
	HeaderLocation headerLocation = parseHeaderLocation(props.getProperty("headerlocation"));
	boolean allowFormula = NameUtils.toBoolean(props.getProperty("allowformula"), false);
	String[] cells = normalizeCellNames(readValues(props, "cell"), row, headerLocation);
	String[] values = readValues(props, "value");
	String[] dataTypes = readValues(props, "dataType");

	if (cells.length == 0)
		throw ExcelErrors.create("CoreException", "No cells specified");

	if (cells.length != values.length)
		throw ExcelErrors.create("CoreException", "The cells and values must match.");

	for (int i = 0; i < cells.length; i++) {

		// A leading "=" is stored as a formula, without the "=", only when allowformula is set;
		// otherwise the text goes in as a plain value.
		if (values[i] != null && values[i].startsWith("=") && allowFormula)
		{
			workbook.selectCell(cells[i]);
			workbook.setCellFormula(values[i].substring(1));
		}
		else
		{
			workbook.selectCell(cells[i]);
			// A shorter dataType list leaves the remaining cells typed as strings.
			if(dataTypes != null && dataTypes.length > i)
				workbook.setCellType(getTypeCode(dataTypes[i]));
			else
				workbook.setCellType(TYPE_STR);// assume string type if data type is missing
			workbook.setCellValue(values[i]);
		}
	}

	if (NameUtils.toBoolean(props.getProperty("recalculate"), false))
		workbook.recalculate();

	String handle = props.getProperty("file");

	if (NameUtils.toBoolean(props.getProperty("CloseFile"), false))
	{
		workbook.setCrossSheetReferences(false);
		saveWorkbookAs(workbook, handle, true);
	}
	else
		workbook.commit(false);

	props.setProperty("file", handle);
	props.setProperty("sheet", workbook.getSheetName());
	props.setProperty("range", sheet);
	// RowId is reported one-based, so row 0 gives "1".
	props.setProperty("RowId",(row+1)+"");
	props.log("Updated workbook: " + handle, "Cell updated in " + workbook.getSheetName());
} //updateCells


/**
 * Creates a new Workbook object that handles reading/writing Excel documents.
 */
protected Workbook createWorkbook(OperationContext props)
	throws ExcelCheckedException
{
	Workbook workbook = new Workbook(props.getProperty("logfile"));

	boolean ignoreCalcError = NameUtils.toBoolean(props.getProperty("ignorecalcerror"), false);
	String handle = props.getProperty("file");
	boolean crossSheet = false;

	if (NameUtils.toBoolean(props.getProperty("hascrosssheetreferences"), false))
	{
		crossSheet = true;
	}

	workbook.setCrossSheetReferences(crossSheet);
	workbook.setIgnoreCalcError(ignoreCalcError);
	workbook.open(handle);

	return workbook;
} //createWorkbook


/**
 * Saves the workbook to the given file.
 */
protected void saveWorkbookAs(Workbook workbook, String handle, boolean closeOnDestroy)
{
	workbook.setCloseAfterSave(closeOnDestroy);
	workbook.saveAs(handle);
} // saveWorkbookAs


/**
 * Selects the sheet referenced by the given Excel range and returns
 * the corresponding cell range if there is one.
 */
protected String resolveSheet(String s, Workbook workbook)
	throws ExcelCheckedException
{
	String sheet = s, range = "";
	int index;

	// An explicit "Sheet#Range" form wins over named-range lookup; "Data#A1:B2" selects sheet
	// "Data" and returns "A1:B2".
	if ((index = s.indexOf('#')) > -1)
	{
		sheet = s.substring(0, index);
		range = s.substring(index + 1);
	}
	else
	{
		String ref = workbook.resolveName(s);
		if (!NameUtils.isEmpty(ref))
		{
			index = ref.indexOf("!");
			if (index > 0)
			{
				sheet = ref.substring(0, index);
				// Quotes around a sheet name in the resolved reference are removed, and "$" signs
				// are dropped, so "'My Sheet'!$A$1" gives sheet "My Sheet" and range "A1".
				if (sheet.startsWith("'") && sheet.endsWith("'"))
					sheet = sheet.substring(1, sheet.length() - 1);
				range = ref.substring(index + 1);
				range = NameUtils.replace(range, "$", "");
			}
		}
	}

	int i;
	for (i = 0; i < workbook.getSheetCount(); i++)
	{
		workbook.selectSheet(i);

		if (sheet.equalsIgnoreCase(workbook.getSheetName()))
			break;
	}

	// Reaching the count means no sheet matched, ignoring case; on a match, the loop leaves that
	// sheet selected.
	if (i == workbook.getSheetCount())
		throw ExcelErrors.create("CoreException", "Sheet is invalid: {0}", new Object[] {s});

	return range;
} //resolveSheet


/**
 * Removes the sheet that precedes the given range.
 */
protected String stripSheetPrefix(String s, Workbook workbook)
	throws ExcelCheckedException
{
	String ref = workbook.resolveName(s);
	if (!NameUtils.isEmpty(ref))
	{
		int index = ref.indexOf("!");
		if (index > 0)
		{
			s = ref.substring(index + 1);
			s = NameUtils.replace(s, "$", "");
		}
	}

	return s;
} //stripSheetPrefix


/**
 * Parses the header location from the given string and returns the corresponding HeaderLocation.
 */
protected HeaderLocation parseHeaderLocation(String location)
	throws ExcelCheckedException
{
	if (!NameUtils.isEmpty(location))
	{
		String s = location.toLowerCase();
		if (s.compareTo("top") == 0)
			return HeaderLocation.Top;
		else if (s.compareTo("none") == 0)
			return HeaderLocation.None;
		else if (s.compareTo("left") == 0)
			return HeaderLocation.Left;
		else if (s.compareTo("nonevertical") == 0)
			return HeaderLocation.NoneVertical;
	}

	// An empty or unknown value, including "bottom" and "right", is read as None.
	return HeaderLocation.None;
} //parseHeaderLocation


private static final int TYPE_STR = 0;
private static final int TYPE_NUMBER = 1;
private static final int TYPE_BOOL = 2;
private static final int TYPE_ERROR = 3;
private static final int TYPE_DATETIME = 4;
/**
 * Determes the string name of the data type from the given type.
 */
protected String getTypeName(DataType dataType)
{
	if(dataType == null)
		return "string"; // assume string type

	switch(dataType)
	{
		case Str: return "string";
		case Number: return "double";
		case Bool: return "bool";
		case DateTime: return "datetime";
		default: return "string"; //data type not handled, assume string
	}
} // getTypeName


/**
 * Determes the data type code for the given type name.
 */
protected int getTypeCode(String typeName)
{
	if(NameUtils.isEmpty(typeName))
		return TYPE_STR;
	else if(typeName.equalsIgnoreCase("double") || typeName.equalsIgnoreCase("datetime"))
		return TYPE_NUMBER;
	else if(typeName.equalsIgnoreCase("bool"))
		return TYPE_BOOL;
	else
		return TYPE_STR;
} // getTypeCode


/**
 * Makes each name unique, ignoring case.  If a name appears
 * multiple times, the name will have a number appended to the end.
 */
protected String[] makeUniqueNames(String[] names)
{
	NameSet set = new NameSet<>();
	for (int i = 0; i < names.length; i++)
	{
		String s = names[i];
		String name = s.toLowerCase();
		int count = 0;
		// A name that clashes, ignoring case, gets the lowest free suffix: {"A","a","A"} becomes
		// {"A","a1","A2"}. The input array is changed in place and returned.
		while (set.contains(name))
			name = s.toLowerCase() + ++count;

		if (count > 0)
			s += count;

		names[i] = s;//keep original names

		set.put(s.toLowerCase(), "");
	}

	return names;
} //makeUniqueNames


/**
 * Merges the two conversion structures so the first one doesn't have any uninitialized values.
 */
protected RangeBounds mergeBounds(RangeBounds c1, RangeBounds c2)
{
	// An empty c1 is replaced by c2 itself, not copied, so later changes through the result also
	// reach c2.
	if (c1.isEmpty())
		c1 = c2;
	else
	{
		// Negative values mark unset bounds; only those are filled from c2.
		if (c1.firstRow < 0)
			c1.firstRow = c2.firstRow;

		if (c1.lastColumn < 0)
			c1.lastColumn = c2.lastColumn;

		if (c1.firstColumn < 0)
			c1.firstColumn = c2.firstColumn;

		if (c1.lastRow < 0)
			c1.lastRow = c2.lastRow;
	}

	return c1;
} //mergeBounds


/**
 * Reads multiple indexes of an input into a string array.
 */
private String[] readValues(OperationContext props, String name)
	throws ExcelCheckedException
{
	ValueItem reader = props.getInputItem();
	int count = reader.getCount(name);
	String[] values = new String[count];

	for (int i = 0; i < count; i++)
		values[i] = reader.getValue(name, i);

	return values;
} //readValues


/**
 * Verifies that no cell name is empty and, depending on the header location,
 * adds the row to the cell references.
 */
private String[] normalizeCellNames(String[] cells, int row, HeaderLocation location)
	throws ExcelCheckedException
{
	if (cells.length <= 0)
		return cells;

	String[] normalized = new String[cells.length];

	for (int i = 0; i < normalized.length; i++)
	{
		String cell = cells[i];

		if (cell == null || cell.length() == 0)
			throw ExcelErrors.create("CoreException", "The cell name cannot be null");

		switch (location)
		{
			case NoneVertical:
			case Left:
			{
				//Does all the work for shifting all rows.
				cell = ExcelFormatUtils.indexToColumnLetters(row) + cell.substring(1);
				break;
			}
			case None:
			case Top:
			{
				//If there was no alpha value, then this might be an absolute row
				//in an Excel range.  These should be excluded and not affected by the
				//"RowId" input value.
				if (location != HeaderLocation.None || !ExcelFormatUtils.isNumeric(cell))
					cell = cell.toLowerCase() + (row + 1);

				break;
			}
		}

		normalized[i] = cell;
	}

	return normalized;
} //normalizeCellNames

/** Gets the data type of a cell */
public DataType getDataType(Workbook workbook){
	switch(workbook.getCellType()){
		case TYPE_STR:
		// Codes 0 and 4 both map to Str, so a date-time is found only through code 1 with the
		// Date&Time format.
		case 4:
			return DataType.Str;
		case TYPE_NUMBER:
			if (DATE_TIME_TYPE.equals(workbook.getCellFormat()))
				return DataType.DateTime;
			else
				return DataType.Number;
		case TYPE_BOOL:
			return DataType.Bool;
		case TYPE_ERROR:
			return DataType.Error;
		default:
			return DataType.Str;
	}
}
/**
 * A common enum for data types exposed by the row cursor and XlExcel subclasses.
 */
public enum DataType{Str, Number, Bool, Error, DateTime}

/** Formats cell value to show Double, Date, and Bool.
 * @param value The raw cell value: any Date/Time value must have been converted to a Double by the caller
 * @param dataType The DataType property of this cell
 * @param use1904Dates true to show all dates using the 1904 convention, and false for all dates using the 1900 convention
 */
public String formatValue(String value, DataType dataType, boolean use1904Dates)
{
	double[] result = new double[] {0};

	switch(dataType) {
		case Number:
			if(ExcelFormatUtils.tryParseDouble(value, result))
				return Double.toString(result[0]);
			else
				return value;
		case Bool:
			// Only "0" reads as FALSE; any other text, even an empty string, gives TRUE, and a
			// null value throws.
			return value.equals("0") ? "FALSE" : "TRUE";
		case DateTime:
			if(ExcelFormatUtils.tryParseDouble(value, result)) {
				Date[] date = new Date[1];
				ValueConverter.toDate(result[0], date, use1904Dates, false);
				// SimpleDateFormat is not thread-safe, so this shared static instance is used under
				// its own lock.
				synchronized (DATE_FORMAT) {
					return DATE_FORMAT.format(date[0]);
				}
			} else
				return value;
		case Str:
		default:
			return value;
	}
} //formatValue

/**
 * Returns a new, random identifier.
 */
public static String newRandomId()
{
	UUID uid = UUID.randomUUID();

	// Only the 32-bit hash of the UUID is kept, so the id is at most 8 hex digits and less unique
	// than the UUID itself.
	return Integer.toHexString(uid.hashCode());
} //newRandomId
// The members below are the ones the commands call under other names.
protected boolean isSupported(OperationContext props) throws ExcelCheckedException
{
	return isExcel2007(props);
}

protected static boolean isVersionSupported(OperationContext props) throws ExcelCheckedException
{
	return isExcel2007(props);
}

protected String getSheetHandle(OperationContext props) throws ExcelCheckedException
{
	return getHandle(props);
}

protected String getFileName(OperationContext props) throws ExcelCheckedException
{
	return getHandle(props);
}

protected String getWorkbookFile(OperationContext props) throws ExcelCheckedException
{
	return getHandle(props);
}

protected String getWorkbookHandle(OperationContext props) throws ExcelCheckedException
{
	return getHandle(props);
}

protected Workbook openWorkbook(OperationContext props, String handle, boolean create, boolean closeNow)
	throws ExcelCheckedException
{
	return getWorkbook(props, handle, create, closeNow);
}

protected Sheet openSheet(String sheet, String handle, OperationContext props) throws ExcelCheckedException
{
	return getOrCreateSheet(sheet, handle, props);
}

protected String toRangeAddress(String address, Workbook workbook) throws ExcelCheckedException
{
	String range = stripSheetPrefix(address, workbook);
	return range.indexOf(':') < 0 ? range + ":" + range : range;
}

/**
 * The tighter of each pair of bounds; an open (-1) bound takes the other's.
 */
protected CellBounds intersect(CellBounds a, CellBounds b)
{
	CellBounds r = new CellBounds();
	r.firstRow = a.firstRow < 0 ? b.firstRow : b.firstRow < 0 ? a.firstRow : Math.max(a.firstRow, b.firstRow);
	r.firstColumn = a.firstColumn < 0 ? b.firstColumn : b.firstColumn < 0 ? a.firstColumn : Math.max(a.firstColumn, b.firstColumn);
	r.lastRow = a.lastRow < 0 ? b.lastRow : b.lastRow < 0 ? a.lastRow : Math.min(a.lastRow, b.lastRow);
	r.lastColumn = a.lastColumn < 0 ? b.lastColumn : b.lastColumn < 0 ? a.lastColumn : Math.min(a.lastColumn, b.lastColumn);
	return r;
}

protected void writeCells(Workbook workbook, OperationContext props, String range, int row) throws ExcelCheckedException
{
	updateCells(workbook, props, range, row);
}

protected String findSheetRange(String sheet, Workbook workbook) throws ExcelCheckedException
{
	return resolveSheet(sheet, workbook);
}

protected RangeBounds getDataRange(RangeBounds sheet, RangeBounds dimension)
{
	RangeBounds merged = mergeBounds(sheet, dimension);
	RangeBounds result = new RangeBounds();
	result.setAll(merged.firstRow, merged.firstColumn, merged.lastRow, merged.lastColumn);
	return result;
}

protected void saveWorkbook(Workbook workbook, String file, boolean close)
{
	saveWorkbookAs(workbook, file, close);
}

protected String toSystemDataType(DataType dataType)
{
	return getTypeName(dataType);
}
} //ExcelConnector
