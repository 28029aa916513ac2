/*
 * Runs a named operation against an Excel workbook. It builds a fresh ValueItem of command
 * settings from the connection and query items held by the language service, then runs the
 * matching sheet command with itself as the callback. GetTables and GetColumns have their own
 * settings. QueryData, UpdateRow, AppendRow and DeleteRow also copy paging inputs, and the two
 * write operations first load writable column metadata and then add the supplied cell values. Each
 * row a command yields comes back through finish, which emits it to the context.
 */
package TorteBex;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class ExcelOperationExecutor implements ServiceOperation, OperationCallback
{
    /**
     * Stored by execute only after the operation name is validated; the run methods and finish
     * read it, so they depend on execute having run first.
     */
    private OperationContext context = null;
    private String operation;
    /**
     * Maps each writable column's key to its position in columns; loadColumnMetadata fills it and
     * addRowValues reads it.
     */
    private Hashtable columnIndexes = new Hashtable();
    /**
     * Column metadata items in load order, indexed by the values held in columnIndexes.
     */
    private Vector columns = new Vector();
    
    /**
     * The operation name is required; an empty or missing one fails before the context is
     * stored. Matching is case-insensitive, and any name that is neither GetColumns nor GetTables
     * goes to runOperation.
     */
    public void execute(final OperationContext context) throws EncodingException {
        this.operation = context.getParam("operation");
        if (this.operation == null || this.operation.length() <= 0) {
            throw ExcelErrors.create("ExecuteOperationException", "The operation to execute was not specified.");
        }
        this.context = context;
        if (NullSafeText.equalsIgnoreCase(this.operation, "GetColumns")) {
            this.runGetColumns();
        }
        else if (NullSafeText.equalsIgnoreCase(this.operation, "GetTables")) {
            this.runGetTables();
        }
        else {
            this.runOperation(this.operation);
        }
    }
    
    /**
     * Lists sheets through ExcelSheetList. A non-empty TableName parameter is passed on under the
     * same key, and includecustomnames is set to true on every call.
     */
    private void runGetTables() throws EncodingException {
        final ValueItem ctx = Items.create();
        this.addConnectionParams(ctx);
        final String schema = this.context.getParam("TableName");
        if (!NameUtils.isNullOrEmpty(schema)) {
            ctx.setValue("TableName", schema);
        }
        ctx.setValue("includecustomnames", "true");
        this.context.runCommand(new ExcelSheetList(), ctx, this);
    }
    
    /**
     * Describes one sheet by requesting only the header, with a limit of one row. The TableName
     * parameter overwrites any sheet value addConnectionParams derived from the Table parameter,
     * and it is set even when null or empty.
     */
    private void runGetColumns() throws EncodingException {
        final ValueItem ctx = Items.create();
        this.addConnectionParams(ctx);
        final String table = this.context.getParam("TableName");
        ctx.setValue("sheet", table);
        ctx.setValue("HeaderOnly", "true");
        ctx.setValue("limit", "1");
        this.context.runCommand(new DescribeExcelSheetCommand(), ctx, this);
    }
    
    /**
     * Picks the command for a data operation after the connection and paging settings are in
     * place; names are matched case-insensitively and an unknown name throws.
     */
    private void runOperation(final String operation) throws EncodingException {
        final ValueItem ctx = Items.create();
        this.addConnectionParams(ctx);
        this.copyPagingParams(ctx);
        if (NullSafeText.equalsIgnoreCase(operation, "QueryData")) {
            ctx.setValue("query", "");
            this.context.runCommand(new ExcelQuery(), ctx, this);
        }
        else if (NullSafeText.equalsIgnoreCase(operation, "UpdateRow")) {
            // Metadata must be loaded before addRowValues, which only writes values for columns
            // recorded here; AppendRow follows the same order.
            this.loadColumnMetadata();
            this.addRowValues(ctx);
            this.context.runCommand(new ExcelRowUpdater(), ctx, this);
        }
        else if (NullSafeText.equalsIgnoreCase(operation, "AppendRow")) {
            this.loadColumnMetadata();
            this.addRowValues(ctx);
            this.context.runCommand(new ExcelAppender(), ctx, this);
        }
        else if (NullSafeText.equalsIgnoreCase(operation, "DeleteRow")) {
            // DeleteRow passes a count of one alongside whichever RowId ended up in the settings.
            ctx.setValue("count", "1");
            this.context.runCommand(new ExcelDeleteRowAction(), ctx, this);
        }
        else {
            throw ExcelErrors.create("ExcecuteOperationException", "The operation [{0}] is not supported.", new Object[] { operation });
        }
    }
    
    private void copyPagingParams(final ValueItem ctx) throws EncodingException {
        final ValueItem src = this.context.getInput();
        for (final String key : src.getNames()) {
            if (NullSafeText.equalsIgnoreCase(key, "table") || NullSafeText.equalsIgnoreCase(key, "@x-http-method") || NullSafeText.equalsIgnoreCase(key, "operation")) {
                continue;
            }
            if (NullSafeText.equalsIgnoreCase(key, "RowId")) {
                ctx.setValue("RowId", src.getValue(key));
            }
            else {
                if (!NullSafeText.equalsIgnoreCase(key, "rows@next")) {
                    continue;
                }
                ctx.setValue("rows@next", src.getValue(key));
            }
        }
    }
    
    /**
     * Translates the _connection item, and the _query item when present, into the keys the sheet
     * commands read. A missing ExcelFile throws before anything is set. When unset, Header,
     * Orientation, Recalculate and IgnoreCalcError default to true, Vertical, true and false. Most
     * other settings are copied only when non-empty.
     */
    private void addConnectionParams(final ValueItem ctx) throws EncodingException {
        final LanguageService ls = (LanguageService)this.context.getService("language.service");
        final ValueItem connCtx = ls.getItem("_connection");
        final String file = connCtx.getValue("ExcelFile");
        if (NameUtils.isNullOrEmpty(file)) {
            throw ExcelErrors.create("ExecuteOperationException", "You must specify an Excel file: Set the ExcelFile property to an .xlsx file.");
        }
        ctx.setValue("file", file);
        // The file path is stored under both file and ExcelFile.
        ctx.setValue("ExcelFile", file);
        final String allowFormula = connCtx.getValue("AllowFormula");
        if (!NameUtils.isNullOrEmpty(allowFormula)) {
            ctx.setValue("AllowFormula", allowFormula);
        }
        final String hasCrossSheetRefs = connCtx.getValue("HasCrossSheetReferences");
        if (!NameUtils.isNullOrEmpty(hasCrossSheetRefs)) {
            ctx.setValue("HasCrossSheetReferences", hasCrossSheetRefs);
        }
        final String header = connCtx.getValue("Header");
        if (!NameUtils.isNullOrEmpty(header)) {
            ctx.setValue("Header", header);
        }
        else {
            ctx.setValue("Header", "true");
        }
        final String orientation = connCtx.getValue("Orientation");
        if (!NameUtils.isNullOrEmpty(orientation)) {
            ctx.setValue("Orientation", orientation);
        }
        else {
            ctx.setValue("Orientation", "Vertical");
        }
        final String logFile = connCtx.getValue("LogFile");
        if (!NameUtils.isNullOrEmpty(logFile)) {
            ctx.setValue("LogFile", logFile);
        }
        if (NameUtils.toBoolean(connCtx.getValue("ReadOnly"), false)) {
            ctx.setValue("ReadOnly", "true");
        }
        // BufferChanges is inverted into CloseFile: true gives CloseFile=false, and false or unset
        // gives CloseFile=true.
        if (NameUtils.toBoolean(connCtx.getValue("BufferChanges"), false)) {
            ctx.setValue("CloseFile", "false");
        }
        else {
            ctx.setValue("CloseFile", "true");
        }
        final String hashcode = connCtx.getValue("_hashcode");
        if (!NameUtils.isNullOrEmpty(hashcode)) {
            ctx.setValue("ConnectionId", hashcode);
        }
        final String pageSize = connCtx.getValue("PageSize");
        // The connection's PageSize travels to the command as Count.
        if (!NameUtils.isNullOrEmpty(pageSize)) {
            ctx.setValue("Count", pageSize);
        }
        final String tempDb = connCtx.getValue("TempDb");
        if (!NameUtils.isNullOrEmpty(tempDb)) {
            ctx.setValue("TempDb", tempDb);
        }
        final String emptyValueReadMode = connCtx.getValue("EmptyValueMode");
        if (!NameUtils.isNullOrEmpty(emptyValueReadMode)) {
            ctx.setValue("EmptyValueMode", emptyValueReadMode);
        }
        final String nullValueReadMode = connCtx.getValue("NullValueMode");
        if (!NameUtils.isNullOrEmpty(nullValueReadMode)) {
            ctx.setValue("NullValueMode", nullValueReadMode);
        }
        final String sheet = this.context.getParam("Table");
        if (!NameUtils.isNullOrEmpty(sheet)) {
            ctx.setValue("sheet", sheet);
        }
        // RowId is always present as a key, empty unless the RowId parameter is non-empty.
        ctx.setValue("RowId", "");
        final String rowId = this.context.getParam("RowId");
        if (!NameUtils.isNullOrEmpty(rowId)) {
            ctx.setValue("RowId", rowId);
        }
        final String supportEnhancedSQL = connCtx.getValue("SupportEnhancedSQL");
        if (!NameUtils.isNullOrEmpty(supportEnhancedSQL)) {
            ctx.setValue("SupportEnhancedSQL", supportEnhancedSQL);
        }
        final ValueItem qryCtx = ls.getItem("_query");
        if (qryCtx != null) {
            // The query item's Criteriaq and OrderByq keys become criteria and OrderBy in the
            // settings.
            final String criteria = qryCtx.getValue("Criteriaq");
            if (!NameUtils.isNullOrEmpty(criteria)) {
                ctx.setValue("criteria", criteria);
            }
            final String cellrange = qryCtx.getValue("CellRange");
            if (!NameUtils.isNullOrEmpty(cellrange)) {
                ctx.setValue("cellrange", cellrange);
                // The range text is appended with no separator, so sheet Data with range #A1:B5
                // becomes Data#A1:B5. A sheet name that already contains # keeps its value.
                if (!NameUtils.isNullOrEmpty(ctx.getValue("sheet")) && ctx.getValue("sheet").indexOf("#") < 0) {
                    ctx.setValue("sheet", ctx.getValue("sheet") + cellrange);
                }
            }
            final String orderby = qryCtx.getValue("OrderByq");
            if (!NameUtils.isNullOrEmpty(orderby)) {
                ctx.setValue("OrderBy", orderby);
            }
            final String limit = qryCtx.getValue("limit");
            if (!NameUtils.isNullOrEmpty(limit)) {
                ctx.setValue("limit", limit);
            }
        }
        final String typeDetectionScheme = connCtx.getValue("TypeDetectionScheme");
        // RowScanDepth falls back to 0 when the connection gives none.
        final int rowScanDepth = NameUtils.toInt(connCtx.getValue("RowScanDepth"), 0);
        // Case-insensitive choice: unset or None gives depth 0, RowScan passes the parsed
        // RowScanDepth, ColumnFormat gives -1, and any other scheme throws.
        if (!NameUtils.isNullOrEmpty(typeDetectionScheme) && !typeDetectionScheme.toLowerCase().equals("none")) {
            if (typeDetectionScheme.toLowerCase().equals("rowscan")) {
                ctx.setValue("RowScanDepth", "" + rowScanDepth);
            }
            else {
                if (!typeDetectionScheme.toLowerCase().equals("columnformat")) {
                    throw new EncodingException("Excel Exception", "Unknown TypeDetectionScheme [" + typeDetectionScheme + "]");
                }
                ctx.setValue("RowScanDepth", "-1");
            }
        }
        else {
            ctx.setValue("RowScanDepth", "0");
        }
        final String emptyTextMode = connCtx.getValue("EmptyTextMode");
        if (!NameUtils.isNullOrEmpty(emptyTextMode)) {
            ctx.setValue("EmptyTextMode", emptyTextMode);
        }
        final String recalculate = connCtx.getValue("Recalculate");
        if (!NameUtils.isNullOrEmpty(recalculate)) {
            ctx.setValue("Recalculate", recalculate);
        }
        else {
            ctx.setValue("Recalculate", "true");
        }
        final String ignoreError = connCtx.getValue("IgnoreCalcError");
        if (!NameUtils.isNullOrEmpty(ignoreError)) {
            ctx.setValue("IgnoreCalcError", ignoreError);
        }
        else {
            ctx.setValue("IgnoreCalcError", "false");
        }
        final String formulaExtension = connCtx.getValue("FormulaExtension");
        if (!NameUtils.isNullOrEmpty(formulaExtension)) {
            ctx.setValue("FormulaExtension", formulaExtension);
        }
        String headerlocation;
        // Header location depends on both settings: header with vertical gives TOP, header
        // otherwise gives LEFT, no header with vertical gives NONE, and otherwise NONEVERTICAL.
        // Both are read after their defaults above, so unset ones count as true and Vertical.
        if (BoolParser.isTrue(ctx.getValue("Header"))) {
            if (NullSafeText.equalsIgnoreCase(ctx.getValue("Orientation"), "vertical")) {
                headerlocation = "TOP";
            }
            else {
                headerlocation = "LEFT";
            }
        }
        else if (NullSafeText.equalsIgnoreCase(ctx.getValue("Orientation"), "vertical")) {
            headerlocation = "NONE";
        }
        else {
            headerlocation = "NONEVERTICAL";
        }
        ctx.setValue("HeaderLocation", headerlocation);
        final String typeDetectionScheme2 = connCtx.getValue("TypeDetectionScheme");
        if (!NameUtils.isNullOrEmpty(typeDetectionScheme2)) {
            ctx.setValue("TypeDetectionScheme", typeDetectionScheme2);
        }
        // A non-empty raw RowScanDepth replaces the depth computed above, so it also wins over the
        // -1 for ColumnFormat or the 0 for None.
        final String rowScanDepth2 = connCtx.getValue("RowScanDepth");
        if (!NameUtils.isNullOrEmpty(rowScanDepth2)) {
            ctx.setValue("RowScanDepth", rowScanDepth2);
        }
    }
    
    /**
     * Asks ColumnListCommand for the columns of the query's table over the connection object. It
     * records each column that is not read-only and not named target or id, in any case. The key
     * is the internal column name when the UseInternalName option is on and that name is
     * non-empty, otherwise the column name. A repeated key takes the newer index, while both
     * metadata items stay in columns.
     */
    private void loadColumnMetadata() throws EncodingException {
        final LanguageContext ls = (LanguageContext)this.context.getService("language.service");
        final ValueItem qryCtx = ls.getItem("_query");
        final ValueItem conCtx = ls.getItem("_connection");
        final ValueItem columnCtx = this.context.createItem();
        columnCtx.setValue("connectionobject", conCtx.getValue("connectionobject"));
        columnCtx.setValue("query:table", qryCtx.getValue("table"));
        // A null result leaves both collections unchanged.
        final ValueItem[] colsCtxs = this.context.runQuery(new ColumnListCommand(), columnCtx);
        if (colsCtxs != null) {
            for (int i = 0; i < colsCtxs.length; ++i) {
                final ValueItem tmpCtx = colsCtxs[i];
                if (NameUtils.toBoolean(tmpCtx.getValue("isreadonly"), false)) {
                    continue;
                }
                if (tmpCtx.getValue("columnname").toLowerCase().equals("target")) {
                    continue;
                }
                if (tmpCtx.getValue("columnname").toLowerCase().equals("id")) {
                    continue;
                }
                String key = null;
                if (Settings.options.isEnabled("UseInternalName")) {
                    key = tmpCtx.getValue("internalcolumnname");
                }
                if (NameUtils.isNullOrEmpty(key)) {
                    key = tmpCtx.getValue("columnname");
                }
                this.columnIndexes.put(key, this.columns.size());
                this.columns.add(tmpCtx);
            }
        }
    }
    
    /**
     * For each mapped column with a non-empty input value, sets the column name, its
     * systemdatatype and the value under cell#, dataType# and value#. The same three keys are set
     * on every pass, and Hashtable enumeration gives no fixed column order.
     */
    private void addRowValues(final ValueItem ctx) throws EncodingException {
        final ValueItem newcolctx = this.context.getInput();
        final Enumeration enumer = this.columnIndexes.keys();
        while (enumer.hasMoreElements()) {
            final String col = (String)enumer.nextElement();
            final String val = newcolctx.getValue(col);
            if (NameUtils.isNullOrEmpty(val)) {
                continue;
            }
            final int columnIndex = (Integer)this.columnIndexes.get(col);
            final ValueItem columnCtx = (ValueItem)this.columns.elementAt(columnIndex);
            ctx.setValue("cell#", col);
            ctx.setValue("dataType#", columnCtx.getValue("systemdatatype"));
            ctx.setValue("value#", val);
        }
    }
    
    public String getDescription() {
        return "";
    }
    
    /**
     * Row callback: for GetTables the sheet value is also copied into tablename, and then the row
     * is emitted through the context.
     */
    public void finish(final ValueItem ctx) throws EncodingException {
        if (this.operation.equalsIgnoreCase("GetTables")) {
            ctx.setValue("tablename", ctx.getValue("sheet"));
        }
        this.context.emitRow();
    }
}
