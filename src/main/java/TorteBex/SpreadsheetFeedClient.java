/*
 * Extends the spreadsheet feed base with sheet lookups by Id, saved copies of spreadsheet and
 * worksheet listings, and a cell cache for each sheet. Listing calls save snapshots that
 * reloadSheets and revertChanges restore, so later operations can reselect without querying again.
 * findSheetIndex finds a sheet by its id field and leaves it selected, and the delete, update and
 * cell calls depend on that. Batch errors reported through fireError are parsed into four parallel
 * lists, and fetchRange and queryCells throw when any were recorded. Other events pass to the
 * listener when one is set.
 */
package TorteBex;

import java.util.Vector;

class SpreadsheetFeedClient extends SpreadsheetBase
{
    private SpreadsheetDocument listener = null;
    /**
     * Parallel lists filled by parseErrorMessage, where entry i of each list describes the same
     * error.
     */
    private Vector errorRows = new Vector();
    private Vector errorColumns = new Vector();
    private Vector errorBatchIds = new Vector();
    private Vector errorReasons = new Vector();
    private String title = "";
    private String entryId = "";
    /**
     * Index of the spreadsheet chosen by loadSpreadsheet, or -1 until one is loaded.
     */
    private int sheetIndex = -1;
    /**
     * Copies of the last listings, restored by reloadSheets and revertChanges. An empty list means
     * nothing has been captured yet.
     */
    private Vector sheetSnapshot = new Vector();
    private Vector worksheetSnapshot = new Vector();
    private NameList sheetNames = new NameList();
    private NameList worksheetNameSnapshot = new NameList();
    /**
     * One SheetBlock cell cache per worksheet, indexed like the worksheet list.
     */
    private Vector sheetBlocks = new Vector();

    public SpreadsheetFeedClient(Object owner, Object context, SpreadsheetDocument listener)
    {
        super(owner, context);
        this.listener = listener;
        // Batch mode is switched on for every client from construction.
        this.setBatchMode(true);
    }

    @Override
    public void reset()
    {
        // Base state is reset before the saved listings, errors and selection are cleared, so
        // nothing from an earlier document survives.
        super.reset();
        clearErrors();
        this.entryId = "";
        this.title = "";
        this.sheetIndex = -1;
        this.sheetSnapshot.clear();
        this.worksheetSnapshot.clear();
        this.sheetNames.clear();
        this.worksheetNameSnapshot.clear();
        this.sheetBlocks.clear();
    }

    private void clearErrors()
    {
        this.errorColumns.clear();
        this.errorRows.clear();
        this.errorBatchIds.clear();
        this.errorReasons.clear();
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    public String getTitle()
    {
        return this.title;
    }

    public void setEntryId(String EntryId)
    {
        this.entryId = EntryId;
    }

    @Override
    public void listSpreadsheets()
    {
        super.listSpreadsheets();
        // Cloning gives a separate Vector, so the snapshot keeps its entries when the base list
        // changes. Names are copied one by one into the kept NameList.
        this.sheetSnapshot = (Vector) getSpreadsheetList().clone();
        NameList list = getSpreadsheetNames();
        this.sheetNames.clear();
        for (int i = 0; i < list.size(); ++i)
            this.sheetNames.add(list.get(i));
    }

    @Override
    public void listWorksheets()
    {
        super.listWorksheets();
        captureWorksheetSnapshot();
        // One SheetBlock is kept for every name in worksheetNameSnapshot except one, so the cache grows or
        // shrinks to match the current worksheet listing.
        int size = this.worksheetNameSnapshot.size() - 1;
        // With 4 names, size is 3. A cache of 2 blocks gains one, and a cache of 5 is cut to 3.
        if (this.sheetBlocks.size() < size)
            while (this.sheetBlocks.size() < size)
                this.sheetBlocks.addElement(new SheetBlock());
        else {
            this.sheetBlocks.setSize(size);
        }
    }

    private void captureWorksheetSnapshot()
    {
        this.worksheetSnapshot = (Vector) getWorksheetList().clone();
        NameList list = getWorksheetNames();
        this.worksheetNameSnapshot.clear();
        for (int i = 0; i < list.size(); ++i)
            this.worksheetNameSnapshot.add(list.get(i));
    }

    public void loadSpreadsheet(boolean loadRows, boolean isDelete)
    {
        // Criteria and entry data are cleared first so only this lookup's filter applies. A
        // non-empty title wins over the entry Id, and with neither every spreadsheet is listed.
        getSearchCriteria().clear();
        setEntryData("");
        if (getTitle().length() > 0) {
            addSearchCriterion("title", getTitle());
            addSearchCriterion("title-exact", "true");
        } else if (stringLength(this.entryId) > 0) {
            addSearchCriterion("entryID", this.entryId);
        }
        listSpreadsheets();
        // Criteria are cleared again after listing so they do not affect later calls.
        getSearchCriteria().clear();
        if (!(isDelete)) {
            // When loading, no match is an error and the first match is taken.
            if (getSpreadsheetCount() == 0) {
                throw new SpreadsheetException(911, "Cannot load document, invalid spreadsheet title or Id.");
            }
            selectSpreadsheet(0);
        } else {
            // When deleting, a title that matches several spreadsheets is refused so that only one
            // can be removed.
            if (getSpreadsheetCount() > 1) {
                throw new SpreadsheetException(911, "Multiple spreadsheets with the same name exist. Deletion must be performed using an Id.");
            }
            selectSpreadsheet(0);
        }
        // A selection still at -1 after selecting means no spreadsheet was found.
        if (getSelectedSpreadsheet() == -1) {
            throw new SpreadsheetException(911, "Cannot load document, invalid spreadsheet title or Id.");
        }
        this.sheetIndex = getSelectedSpreadsheet();
        // Worksheets, and so the SheetBlock cache, are listed only when loadRows is true.
        if (loadRows)
            listWorksheets();
    }

    public void addSheet(String sheetName, int numRows, int numColumns)
    {
        // The spreadsheet selection is restored from the snapshot, and the worksheet selection is
        // set to -1, before the new sheet's title and size are set.
        reloadSheets();
        selectWorksheet(-1);
        setWorksheetTitle(sheetName);
        setWorksheetRowCount(numRows);
        setWorksheetColumnCount(numColumns);
        addWorksheet();
        // This block stands for the new sheet, and listWorksheets then resizes the cache to the
        // new listing.
        this.sheetBlocks.addElement(new SheetBlock());
        listWorksheets();
    }

    private void reloadSheets()
    {
        // The first call has no snapshot, so it loads by title or Id, and listSpreadsheets
        // captures one. Later calls reuse that snapshot and reselect the saved index.
        if (this.sheetSnapshot.size() == 0)
            loadSpreadsheet(false, false);
        else {
            setSpreadsheetList(this.sheetSnapshot);
            setSpreadsheetNames(this.sheetNames);
            selectSpreadsheet(this.sheetIndex);
        }
    }

    public void revertChanges()
    {
        reloadSheets();
        // Worksheets are queried only when no snapshot exists. Otherwise the saved list and names
        // replace the current ones.
        if (this.worksheetSnapshot.size() == 0)
            listWorksheets();
        else {
            setWorksheetList(this.worksheetSnapshot);
            setWorksheetNames(this.worksheetNameSnapshot);
        }
    }

    private int findSheetIndex(String key)
    {
        // A selected worksheet above index 0 that already has this id is returned without a scan.
        if ((getWorksheetCount() > 0) && (getSelectedWorksheet() > 0) && (key.equals(getIdValue(getWorksheetFields()))))
            return getSelectedWorksheet();

        int found = -1;
        // Each candidate is selected in turn, so a match stays selected when the loop breaks.
        for (int i = 0; i < getWorksheetCount(); ++i) {
            selectWorksheet(i);
            if (key.equals(getIdValue(getWorksheetFields()))) {
                found = i;
                break;
            }
        }
        // The check reads the worksheet left selected, and if it lacks the key the Id is rejected
        // with code 912.
        if (!(key.equals(getIdValue(getWorksheetFields())))) {
            throw new SpreadsheetException(912, "Invalid sheet Id, please reload the document.");
        }
        return found;
    }

    public void deleteSheet(String Id, boolean loadRows)
    {
        reloadSheets();
        // findSheetIndex leaves the target selected. deleteWorksheet acts on that selection, and
        // the same index removes its SheetBlock.
        findSheetIndex(Id);
        deleteWorksheet();
        this.sheetBlocks.removeElementAt(getSelectedWorksheet());
        if (loadRows)
            listWorksheets();
    }

    public void setSheetDimensions(String Id, String sheetName, int numRows, int numColumns)
    {
        reloadSheets();
        findSheetIndex(Id);
        setWorksheetTitle(sheetName);
        setWorksheetRowCount(numRows);
        setWorksheetColumnCount(numColumns);
        updateWorksheet();
        listWorksheets();
        // Relisting can change the selection, so the sheet is found again and left selected.
        findSheetIndex(Id);
    }

    public void selectSheet(String Id)
    {
        reloadSheets();
        findSheetIndex(Id);
        // The base listRows is called directly, which loads the rows of the sheet just selected.
        super.listRows();
    }

    public void deleteRows(String sheetId, int fromRow, int numRows)
    {
        selectSheet(sheetId);
        Vector buffer = new Vector();
        Vector snapshot = new Vector();
        // The key and entry data of every row are buffered first. The data snapshot is later used
        // to find rows again after their keys change.
        int count = getRowCount();
        for (int i = 0; i < count; ++i) {
            selectRow(i);
            buffer.add(getEntryKey());
            snapshot.add(getEntryData());
        }
        int deleted = 0;
        // Row numbers here are 1-based: row i is buffer entry i-1, and rows past the buffered
        // count are skipped.
        for (int i = fromRow; i < fromRow + numRows; ++i)
            if (i - 1 < buffer.size()) {
                // Deselecting and then setting key and data directly makes deleteRow target the
                // buffered row.
                selectRow(-1);
                setEntryKey((String) buffer.get(i - 1));
                setEntryData((String) snapshot.get(i - 1));
                deleteRow();
                ++deleted;
                listRows();
                // After each delete the rows are listed again and stale keys in buffer are
                // refreshed by matching entry data from i-1 onward, so later deletes use current
                // keys.
                int rowCount = getRowCount();
                for (int j = 0; j < rowCount; ++j) {
                    selectRow(j);
                    String newvalue = getEntryKey();
                    // Matching starts at i-1 in the snapshot. Example: after row 2 is deleted,
                    // each listed row's data is searched from index 1. A found row whose key has
                    // changed, such as the one at index 2, gets its new key before row 3 is
                    // deleted.
                    int k = snapshot.indexOf(getEntryData(), i - 1);
                    if ((k != -1) && (!((String) buffer.get(k)).equals(newvalue))) {
                        buffer.setElementAt(newvalue, k);
                    }
                }
            }
        // The worksheet listing and selection are refreshed only when at least one row was
        // deleted.
        if (deleted > 0) {
            listWorksheets();
            findSheetIndex(sheetId);
        }
    }

    public void fetchCells(String Id, int row, int column, int numRows, int numColumns)
    {
        // Snapshots are restored before the lookup, so the Id is searched in the saved worksheet
        // list.
        revertChanges();
        int index = findSheetIndex(Id);
        // row and column are 0-based here, while the range start is 1-based. Row 0, column 2
        // starts the fetch at row 1, column 3. The cells are then stored at the 0-based position.
        setStartColumn(column + 1);
        setStartRow(row + 1);
        setRangeColumns(numColumns);
        setRangeRows(numRows);
        // This override clears errors and throws 915 if batch errors arrive during the fetch, so
        // the cache is then left unchanged.
        fetchRange();
        ((SheetBlock) this.sheetBlocks.get(index)).storeCells(row, column, getCells());
    }

    public void readCells(String Id, int row, int column)
    {
        revertChanges();
        int index = findSheetIndex(Id);
        // Works like fetchCells, but queryCells supplies the cells, and a recorded batch error
        // throws before they are stored.
        queryCells();
        ((SheetBlock) this.sheetBlocks.get(index)).storeCells(row, column, getCells());
    }

    public void clearSheet(String Id)
    {
        // Unlike the fetch methods, no snapshot is restored first, so the Id is looked up in the
        // current worksheet list.
        int index = findSheetIndex(Id);
        ((SheetBlock) this.sheetBlocks.get(index)).restartScan();
    }

    public boolean tryGetCells(String Id, int[] RowIndexes, int[] ColumnIndexes, Object[] values)
    {
        int index = findSheetIndex(Id);
        // The cached block fills values for the given row and column pairs, and the boolean comes
        // from the block.
        boolean result = ((SheetBlock) this.sheetBlocks.get(index)).tryGetValues(RowIndexes, ColumnIndexes, values);
        return result;
    }

    public void setRowLimit(String Id, int rowlimit)
    {
        int index = findSheetIndex(Id);
        setRowLimitAt(index, rowlimit);
    }

    public void setRowLimitAt(int index, int rowlimit)
    {
        ((SheetBlock) this.sheetBlocks.get(index)).setRowCount(rowlimit);
    }

    public void setColumnLimit(String Id, int columnlimit)
    {
        int index = findSheetIndex(Id);
        setColumnLimitAt(index, columnlimit);
    }

    public void setColumnLimitAt(int index, int columnlimit)
    {
        ((SheetBlock) this.sheetBlocks.get(index)).setColumnCount(columnlimit);
    }

    public void growRows(String Id, int numrows)
    {
        int index = findSheetIndex(Id);
        SheetBlock blk = (SheetBlock) this.sheetBlocks.get(index);
        // Limits grow from the block's current count, so 10 rows plus 5 gives 15.
        blk.setRowCount(blk.getRowCount() + numrows);
    }

    public void shrinkRows(String sheetId, int numColumns, int numRows, int fromRow)
    {
        int index = findSheetIndex(sheetId);
        SheetBlock blk = (SheetBlock) this.sheetBlocks.get(index);
        // Example: 10 rows less 3 gives 7. Rows from fromRow up to 6, across all columns, are then
        // set to null.
        blk.setRowCount(blk.getRowCount() - numRows);
        blk.fillRange(fromRow, 0, blk.getRowCount() - fromRow, blk.getColumnCount(), null);
    }

    public void growColumns(String Id, int numcolumns)
    {
        int index = findSheetIndex(Id);
        SheetBlock blk = (SheetBlock) this.sheetBlocks.get(index);
        blk.setColumnCount(blk.getColumnCount() + numcolumns);
    }

    private void parseErrorMessage(String message)
    {
        int row = -1;
        int column = -1;
        // Parsing expects text like "Row: 3, Column: 5.", giving 3 and 5. The row runs to the next
        // comma and the column to the next period. The column is only read when a row was found,
        // and missing values stay -1. When Row: or Column: is present, the comma or period after
        // it must exist, or substring throws.
        int pos = message.indexOf("Row: ");

        if (pos != -1) {
            row = toInt(message.substring(pos + 5, message.indexOf(",", pos)));
            pos = message.indexOf("Column: ");
            if (pos != -1) {
                column = toInt(message.substring(pos + 8, message.indexOf(".", pos)));
            }
        }
        // Every call adds one entry to each of the four lists, using -1 or an empty string when a
        // value is missing, so the lists stay aligned.
        this.errorColumns.add(Integer.valueOf(column));
        this.errorRows.add(Integer.valueOf(row));

        String batchId = "";
        pos = message.indexOf("Batch id: ");
        if (pos != -1) {
            batchId = message.substring(pos + 10, message.indexOf(".", pos));
        }
        this.errorBatchIds.add(batchId);

        String reason = "";
        pos = message.indexOf("Reason: ");
        if (pos != -1) {
            // The +1 keeps the reason's closing period.
            reason = message.substring(pos + 8, message.indexOf(".", pos) + 1);
        }
        this.errorReasons.add(reason);
    }

    @Override
    public void fetchRange()
    {
        // Errors are cleared first so only batch errors raised during this call are counted. Each
        // parsed error adds a reason entry, even an empty one.
        clearErrors();
        super.fetchRange();
        if (this.errorReasons.size() > 0)
            throw new SpreadsheetException(915, "Error saving document, please check the error event for details.");
    }

    @Override
    public void queryCells()
    {
        clearErrors();
        super.queryCells();
        if (this.errorReasons.size() > 0)
            throw new SpreadsheetException(915, "Error saving document, please check the error event for details.");
    }

    @Override
    public void fireLog(int level, String statusMessage)
    {
        if (this.listener != null)
            this.listener.fireLog(level, statusMessage);
    }

    @Override
    public void fireDisconnected(int code, String message)
    {
        // The base handles the disconnect before the listener is told.
        super.fireDisconnected(code, message);
        if (this.listener != null)
            this.listener.fireDisconnected(code, message);
    }

    @Override
    public void fireEndTransfer(int value)
    {
        if (this.listener != null) {
            this.listener.fireEndTransfer(value);
            // A value of 1 has the listener log this exchange.
            if ((this.listener.logsExchanges()) && (value == 1)) {
                this.listener.logExchange(this);
            }
        }
    }

    @Override
    public void fireError(int code, String message)
    {
        if (this.listener != null) {
            this.listener.fireError(code, message);
        }
        // batch update failures carry row, column and reason details
        if (code == 633)
            parseErrorMessage(message);
    }

    @Override
    public void fireHeader(String name, String value)
    {
        if (this.listener != null)
            this.listener.fireHeader(name, value);
    }

    @Override
    public void fireStartTransfer(int value)
    {
        if (this.listener != null)
            this.listener.fireStartTransfer(value);
    }

    @Override
    public void fireStatus(String tag, int code, String message)
    {
        if (this.listener != null)
            this.listener.fireStatus(tag, code, message);
    }

    @Override
    public void fireTransfer(int category, long position, byte[] data)
    {
        if (this.listener != null)
            this.listener.fireTransfer(category, position, this.transfers[category].percentDone(position), data);
        super.fireTransfer(category, position, data);
    }

    @Override
    public void fireSSLStatus(String outputPath)
    {
        if (this.listener != null)
            this.listener.fireSSLStatus(outputPath);
    }

    @Override
    public void fireSSLServerAuthentication(byte[] documentBytes, String name, String pdfURL, String outputPath, boolean[] printCancel)
    {
        if (this.listener != null)
            this.listener.fireSSLServerAuthentication(documentBytes, name, pdfURL, outputPath, printCancel);
    }

    private static String getIdValue(Vector fields)
    {
        return getFieldValue(fields, "id");
    }

    /**
     * Fields are matched by exact name and the first match wins. No match gives an empty string.
     */
    private static String getFieldValue(Vector fields, String key)
    {
        for (int i = 0; i < fields.size(); ++i) {
            NameValuePair field = (NameValuePair) fields.get(i);
            if (field.getName().equals(key))
                return field.getValue();
        }
        return "";
    }
}
