/*
 * Keeps a local model of one online spreadsheet and syncs it through two clients. The feed client
 * (request) loads sheets and cells and writes edits. The drive client (response) lists, creates,
 * copies, downloads and deletes whole files. The mode field records which client ran last; it
 * picks the client that answers unknown config queries and sets the interrupt order. Cells load in
 * PreloadCells-sized blocks when the current sheet or cell changes. Dirty sheets are saved before
 * any structural change, and most calls need a loaded document or raise 920.
 */
package TorteBex;

import java.util.Vector;

public class SpreadsheetDocument extends ComponentBase implements ComponentListener {
   /**
    * Set only when the owner implements ComponentListener; otherwise every notify method drops its
    * event.
    */
   private ComponentListener listener = null;
   private SpreadsheetFeedClient request = null;
   private DriveClient response = null;
   /**
    * Block size for lazy cell loading. Rows and columns are both zero (no preloading) or both
    * positive, and they default to R10xC5.
    */
   private int preloadCols;
   private int preloadRows;
   /**
    * Title and id entries from the last load or refresh; reset clears them.
    */
   private Vector spreadsheetList;
   private SpreadsheetData document;
   /**
    * 0 after feed-client work and 1 after drive-client work; it decides which client answers
    * unknown config queries and which one interrupt stops first.
    */
   private int mode;
   /**
    * When non-empty, createSpreadsheet copies this file instead of making a blank one.
    */
   private String sourceId;
   private boolean loadNewSpreadsheet;
   private boolean logRawData;
   /**
    * Raw traffic text, filled by logRequest and logResponse and read through the RawRequest and
    * RawResponse config keys.
    */
   private TextBuffer rawRequestLog;
   private TextBuffer rawResponseLog;

   /**
    * Both clients are built with this instance as their third argument.
    */
   public SpreadsheetDocument(Object owner, Object context) {
      super(context);
      this.spreadsheetList = new Vector();
      this.document = new SpreadsheetData();
      this.mode = 0;
      this.sourceId = "";
      this.rawRequestLog = new TextBuffer();
      this.rawResponseLog = new TextBuffer();
      this.request = new SpreadsheetFeedClient(owner, context, this);
      this.response = new DriveClient(owner, context, this);
      if (owner instanceof ComponentListener) {
         this.listener = (ComponentListener)owner;
      }

      this.preloadRows = 10;
      this.preloadCols = 5;
      this.loadNewSpreadsheet = true;
      this.logRawData = false;
   }

   /**
    * Returns "" when nothing is loaded, where most other getters raise 920.
    */
   public String getCurrentCell() {
      return this.getSheetCount() == 0 ? "" : this.currentSheet().getCurrentCell();
   }

   /**
    * Moving to a cell outside the loaded blocks fetches its block right away.
    */
   public void setCurrentCell(String cell) {
      this.currentSheet().setCurrentCell(cell);
      this.preloadIfNeeded();
   }

   /**
    * Raises 920 through ensureLoaded when nothing is loaded, so saveDirty and every structural
    * operation that calls it share that precondition.
    */
   private boolean hasUnsavedChanges() {
      this.ensureLoaded();

      for(int index = 0; index < this.getSheetCount(); ++index) {
         CellGrid sheet = this.document.getSheet(index);
         if (sheet.isDirty()) {
            return true;
         }
      }

      return false;
   }

   /**
    * Raises 914 once any sheet is loaded and 913 for a bad format. Example: "R20xC8" splits at
    * index 3 into "R20" and "C8", giving 20 rows and 8 columns. Only the x ignores case; R and C
    * must be upper case, so "r10xc5" is rejected. "R0xC0" turns preloading off. A negative size or
    * a single zero is rejected, and the previous sizes are restored.
    */
   private void parsePreloadCells(String value) {
      if (this.document.getSheetCount() > 0) {
         throw new SpreadsheetException(914, "PreloadCells must be set before the spreadsheet is loaded.");
      }

      // Lowering the case first lets both "R10xC5" and "R10XC5" split at the same spot.
      int separator = value.toLowerCase().indexOf('x');
      String formatError = "Invalid PreloadCells format: It must be in the format \"R10xC5\" or \"R10XC5\".";
      if (separator == -1) {
         throw new SpreadsheetException(913, formatError);
      }

      String rowPart = value.substring(0, separator);
      String colPart = value.substring(separator + 1);
      if (rowPart.charAt(0) == 'R' && colPart.charAt(0) == 'C') {
         rowPart = rowPart.substring(1);
         int oldRows = this.preloadRows, oldCols = this.preloadCols;
         this.preloadRows = toInt(rowPart);
         this.preloadCols = toInt(colPart.substring(1));
         boolean invalid = false;
         invalid = this.preloadRows < 0 || this.preloadCols < 0;
         invalid |= this.preloadRows == 0 && this.preloadCols != 0;
         invalid |= this.preloadCols == 0 && this.preloadRows != 0;
         if (invalid) {
            this.preloadRows = oldRows;
            this.preloadCols = oldCols;
            throw new SpreadsheetException(913, "PreloadCells must define an area with at least one row and column.");
         }
      } else {
         throw new SpreadsheetException(913, formatError);
      }
   }

   /**
    * Always writes the upper-case form, e.g. "R10xC5", whatever case was used to set it.
    */
   private String formatPreloadArea() {
      return "R" + this.preloadRows + "xC" + this.preloadCols;
   }

   private void preloadIfNeeded() {
      if (this.needsPreload()) {
         this.preloadCells();
      }

   }

   public boolean isLogRawData() {
      return this.logRawData;
   }

   /**
    * Turning logging on empties both logs, so they hold only traffic from then on; turning it off
    * leaves their text readable. The feed client takes a setter and the drive client takes a
    * config string.
    */
   public void setLogRawData(boolean enabled) {
      this.logRawData = enabled;
      if (this.logRawData) {
         this.request.setLogRawData(true);
         this.response.config("TransferredRequest=On");
         this.rawRequestLog.clear();
         this.rawResponseLog.clear();
      } else {
         this.request.setLogRawData(false);
         this.response.config("TransferredRequest=Off");
      }

   }

   /**
    * With R0xC0 nothing is preloaded; otherwise the current cell's block is fetched only when that
    * cell is not yet marked loaded.
    */
   private boolean needsPreload() {
      if (this.preloadCols == 0 && this.preloadRows == 0) {
         return false;
      } else {
         CellGrid sheet = this.currentSheet();
         return !sheet.isLoaded(this.currentSheet().getCurrentRow(), this.currentSheet().getCurrentColumn());
      }
   }

   /**
    * Raises 920 when no document is loaded, and 910 when sheets exist but the current index
    * selects none.
    */
   private CellGrid currentSheet() {
      CellGrid sheet = this.document.getCurrentSheet();
      if (sheet == null) {
         if (this.getSheetCount() == 0) {
            throw new SpreadsheetException(920, "No spreadsheet is loaded.");
         } else {
            throw new SpreadsheetException(910, "Invalid SheetIndex.");
         }
      } else {
         return sheet;
      }
   }

   public String getCurrentNumericValue() {
      return this.currentSheet().getNumericValue(this.currentSheet().getCurrentRow(), this.currentSheet().getCurrentColumn());
   }

   /**
    * Like getCurrentCell, returns "" when nothing is loaded instead of raising 920.
    */
   public String getCurrentCellText() {
      return this.getSheetCount() == 0 ? "" : this.currentSheet().getTextValue(this.currentSheet().getCurrentRow(), this.currentSheet().getCurrentColumn());
   }

   public void setCurrentCellText(String value) {
      this.currentSheet().setTextCell(this.currentSheet().getCurrentRow(), this.currentSheet().getCurrentColumn(), value, false);
   }

   public String getCurrentValue() {
      return this.currentSheet().getFormulaValue(this.currentSheet().getCurrentRow(), this.currentSheet().getCurrentColumn());
   }

   public int getSheetCount() {
      return this.document.getSheetCount();
   }

   public int getCurrentSheetIndex() {
      return this.document.getCurrentIndex();
   }

   /**
    * Preloads the block around the new sheet's current cell.
    */
   public void setCurrentSheetIndex(int index) {
      this.document.setCurrentIndex(index);
      this.preloadIfNeeded();
   }

   public String getCurrentSheetName() {
      return this.currentSheet().getTitle();
   }

   public int getCurrentRowCount() {
      return this.currentSheet().getRowLimit();
   }

   public int getCurrentColumnCount() {
      return this.currentSheet().getColumnLimit();
   }

   /**
    * Connection settings go to both clients, while the getters below read them back from the feed
    * client only.
    */
   public void setAuthToken(String token) {
      this.request.setAuthToken(token);
      this.response.setAuthToken(token);
   }

   public Vector getSpreadsheetList() {
      return this.spreadsheetList;
   }

   public String getSourceName() {
      return this.request.getSourceName();
   }

   public void setAuthenticator(AuthenticatorSettings settings) {
      this.request.setAuthenticator(settings);
      this.response.setAuthenticator(settings);
   }

   public AuthenticatorSettings getAuthenticator() {
      return this.request.getAuthenticator();
   }

   public void setTransport(TransportSettings settings) {
      this.request.setTransport(settings);
      this.response.setTransport(settings);
   }

   public TransportSettings getTransport() {
      return this.request.getTransport();
   }

   public void setCredentials(CredentialSet credentials) {
      this.request.setCredentials(credentials);
      this.response.setCredentials(credentials);
   }

   public CredentialSet getCredentials() {
      return this.request.getCredentials();
   }

   public void setProxyCredentials(CredentialSet credentials) {
      this.request.setProxyCredentials(credentials);
      this.response.setProxyCredentials(credentials);
   }

   public CredentialSet getProxyCredentials() {
      return this.request.getProxyCredentials();
   }

   public CredentialSet getBackupCredentials() {
      return this.request.getBackupCredentials();
   }

   @Override
   public void setTimeout(int value) {
      super.setTimeout(value);
      this.request.setTimeout(value);
      this.response.setTimeout(value);
   }

   public String getSourceId() {
      return this.sourceId;
   }

   public void setSourceId(String id) {
      this.sourceId = id;
   }

   /**
    * saveDirty runs first so pending cell edits reach the server before the sheet's shape changes;
    * the other add, delete and rename operations below follow the same order.
    */
   public void appendRows(int count) {
      this.saveDirty();
      this.growRows(count);
   }

   public void appendColumns(int count) {
      this.saveDirty();
      this.growColumns(count);
   }

   public void addSheet(String title, int rows, int cols) {
      this.saveDirty();
      this.createSheet(title, rows, cols);
   }

   /**
    * Needs a title or a stored id, set by an earlier load or the ID config; otherwise it raises
    * 911. The local document and list are cleared only after the feed client's load call returns.
    * Each sheet's id, title, update time and size are copied into a new CellGrid, and its limits
    * are handed back to the feed client. Selecting sheet 0 at the end triggers the first preload.
    * Zero sheets raise 919 after the document has already been cleared.
    */
   public void loadSpreadsheet(String title) {
      this.mode = 0;
      if (lengthOf(title) == 0 && lengthOf(this.document.getId()) == 0) {
         throw new SpreadsheetException(911, "Invalid Spreadsheet title or Id.");
      } else {
         this.request.setSpreadsheetId(this.document.getId());
         this.request.setSpreadsheetTitle(title);
         this.request.loadSpreadsheet(true, false);
         this.document.clear();
         this.spreadsheetList.clear();
         int sheetCount = this.request.getSheetCount();
         this.document.setTitle(this.request.getTitle());
         this.document.setId(getIdFrom(this.request.getEntryAttributes()));
         this.spreadsheetList.add(new SpreadsheetEntry(this.document.getTitle(), this.document.getId()));
         this.notifySpreadsheet(this.document.getTitle(), this.document.getId());
         this.document.setAuthor(this.request.getAuthor());
         this.document.setLastUpdated(this.request.getLastUpdated());

         for(int index = 0; index < sheetCount; ++index) {
            this.request.selectSheet(index);
            CellGrid sheet = new CellGrid();
            sheet.setId(getIdFrom(this.request.getSheetAttributes()));
            sheet.setTitle(this.request.getSheetTitle());
            sheet.setUpdated(this.request.getSheetUpdated());
            sheet.setRowCount(this.request.getSheetRowCount());
            sheet.setColumnCount(this.request.getSheetColumnCount());
            this.request.setColumnCount(sheet.getId(), sheet.getColumnLimit());
            this.request.setRowCount(sheet.getId(), sheet.getRowLimit());
            this.document.getSheets().add(sheet);
            this.notifyWorksheet(index, sheet.getTitle());
         }

         if (sheetCount > 0) {
            this.setCurrentSheetIndex(0);
         } else {
            throw new SpreadsheetException(919, "Could not load document, no sheets were found.");
         }
      }
   }

   /**
    * Finds the drive file that matches the spreadsheet, then saves it to the target local path.
    */
   public void downloadSpreadsheet(String title, String target) {
      this.fetchSpreadsheet(title, false);
      this.mode = 1;
      this.response.setLocalFile(target);
      this.response.downloadFile();
   }

   /**
    * Also empties sourceId, so the next createSpreadsheet makes a blank file.
    */
   public void reset() {
      this.request.reset();
      this.response.reset();
      this.spreadsheetList.clear();
      this.document.clear();
      this.mode = 0;
      this.sourceId = "";
   }

   /**
    * The client used most recently is interrupted first.
    */
   @Override
   public void interrupt() {
      if (this.mode == 0) {
         this.request.interrupt();
         this.response.interrupt();
      } else {
         this.response.interrupt();
         this.request.interrupt();
      }

   }

   public void deleteSpreadsheet(String title) {
      this.fetchSpreadsheet(title, true);
      this.mode = 1;
      this.response.deleteFile();
   }

   /**
    * With a sourceId the drive client copies that file; otherwise it creates an empty file of the
    * native spreadsheet MIME type. When LoadNewSpreadsheet is on, the new file is then loaded by
    * title.
    */
   public void createSpreadsheet(String title) {
      this.mode = 1;
      this.response.selectResource(-1);
      if (this.sourceId.length() > 0) {
         this.response.setSourceId(this.sourceId);
         this.response.setCopyMode(true);
      } else {
         this.response.setMimeType("application/vnd.google-apps.spreadsheet");
      }

      this.response.createResource(title);
      if (this.loadNewSpreadsheet) {
         this.loadSpreadsheet(title);
      }

   }

   /**
    * Links the feed entry to a drive file. The feed client loads the spreadsheet and its "updated"
    * time is read. The drive client then lists files with that title and selects the first whose
    * update time is equal. When only an id is known, the title comes from the feed result. If
    * nothing matches or no resource is selected, it raises 911.
    */
   private void fetchSpreadsheet(String title, boolean forDelete) {
      this.mode = 0;
      if (lengthOf(title) == 0 && lengthOf(this.document.getId()) == 0) {
         throw new SpreadsheetException(911, "Invalid Spreadsheet title or Id.");
      } else {
         this.request.setSpreadsheetId(this.document.getId());
         this.request.setSpreadsheetTitle(title);
         this.request.loadSpreadsheet(false, forDelete);
         if (lengthOf(title) == 0 && lengthOf(this.document.getId()) > 0) {
            title = this.request.getTitle();
         }

         // From here interrupt and unknown config queries go to the drive client first.
         this.mode = 1;
         String updated = findEntryValue(this.request.getEntryAttributes(), "updated");
         // quotes and backslashes are escaped for the query syntax
         String quotedTitle = title == null ? null : title.replace("\\", "\\\\").replace("'", "\\'");
         // e.g. the title O'Brien is sent as title = 'O\'Brien'.
         this.response.addQueryParam("q", "title = '" + quotedTitle + "'");
         this.response.listResources();
         // Cleared right after listing so the title filter does not carry into later drive
         // requests.
         this.response.getQueryParams().clear();
         int resourceCount = this.response.getResourceCount();

         for(int index = 0; index < resourceCount; ++index) {
            this.response.selectResource(index);
            if (updated.equals(this.response.getResourceUpdated())) {
               break;
            }
         }

         if (!updated.equals(this.response.getResourceUpdated())) {
            throw new SpreadsheetException(911, "Cannot load document: Invalid spreadsheet title or Id.");
         } else if (this.response.getSelectedIndex() == -1) {
            throw new SpreadsheetException(911, "Cannot load document: Invalid spreadsheet title or Id.");
         }
      }
   }

   private static String getIdFrom(Vector entries) {
      return findEntryValue(entries, "id");
   }

   /**
    * Returns the value of the first entry whose name matches exactly, or "" when none does.
    */
   private static String findEntryValue(Vector entries, String name) {
      for(int index = 0; index < entries.size(); ++index) {
         NameValuePair entry = (NameValuePair)entries.get(index);
         if (entry.getName().equals(name)) {
            return entry.getValue();
         }
      }

      return "";
   }

   /**
    * Renaming to the same name returns without contacting the server. Setting the row size to 0
    * marks the cached row update times stale, so RowLastUpdatedTime reloads them; the other sheet
    * updates below do the same.
    */
   public void setCurrentSheetName(String name) {
      if (this.getCurrentSheetName().equals(name)) {
         return;
      }

      this.saveDirty();
      this.currentSheet().setTitle(name);
      this.mode = 0;
      this.request.updateSheet(this.currentSheet().getId(), this.getCurrentSheetName(), this.getCurrentRowCount(), this.getCurrentColumnCount());
      this.currentSheet().setRowSize(0);
   }

   /**
    * Row 0 cannot be deleted and raises 917.
    */
   public void deleteRows(int row, int count) {
      if (row == 0) {
         throw new SpreadsheetException(917, "Cannot delete the first row.");
      } else {
         this.saveDirty();
         this.removeRows(row, count);
      }
   }

   /**
    * Takes no position, because removeColumns only lowers the column count, so columns go from the
    * right end.
    */
   public void deleteColumns(int count) {
      this.saveDirty();
      this.removeColumns(count);
   }

   /**
    * Refuses with 916 only when the one remaining sheet is at index 0. After removal, an index
    * past the end steps back one: deleting index 2 of 3 sheets leaves index 2 against a count of
    * 2, so index 1 is selected and preloaded.
    */
   public void deleteSheet() {
      if (this.getCurrentSheetIndex() == 0 && this.getSheetCount() == 1) {
         throw new SpreadsheetException(916, "Cannot delete the last sheet.");
      } else {
         this.saveDirty();
         this.removeSheet(this.document.getCurrentIndex(), true);
         if (this.document.getCurrentIndex() >= this.document.getSheetCount()) {
            this.setCurrentSheetIndex(this.document.getCurrentIndex() - 1);
         }

      }
   }

   /**
    * Raises 920 when nothing is loaded, then writes every dirty sheet.
    */
   public void saveChanges() {
      this.ensureLoaded();
      this.flushCells();
   }

   /**
    * Rebuilds the list from the feed client and notifies the listener of each entry. Afterwards
    * the feed client is left on entry 0 when there is one.
    */
   public void refreshSpreadsheets() {
      this.mode = 0;
      this.spreadsheetList.clear();
      this.request.getSpreadsheetList().clear();
      this.request.listSpreadsheets();
      int count = this.request.getSpreadsheetCount();

      for(int index = 0; index < count; ++index) {
         this.request.selectSpreadsheet(index);
         SpreadsheetEntry entry = new SpreadsheetEntry(this.request.getTitle(), getIdFrom(this.request.getEntryAttributes()));
         this.spreadsheetList.add(entry);
         this.notifySpreadsheet(entry.getTitle(), entry.getId());
      }

      if (count > 0) {
         this.request.selectSpreadsheet(0);
      }

   }

   private void ensureLoaded() {
      if (this.getSheetCount() == 0) {
         throw new SpreadsheetException(920, "No spreadsheet is loaded.");
      }
   }

   private void saveDirty() {
      if (this.hasUnsavedChanges()) {
         this.saveChanges();
      }

   }

   /**
    * Fetches the block that holds the current cell, clipped at the sheet edge. Example: with
    * R10xC5 on a 25-row, 8-column sheet and the current cell at row 23, column 7, startRow is 20
    * and startCol is 5. rowCount is min(10, 5) = 5 and colCount is min(5, 3) = 3.
    * parsePreloadCells keeps both sizes zero or both positive, and needsPreload skips the zero
    * case, so the divisions never see zero.
    */
   private void preloadCells() {
      int startRow = this.currentSheet().getCurrentRow() / this.preloadRows * this.preloadRows;
      int startCol = this.currentSheet().getCurrentColumn() / this.preloadCols * this.preloadCols;
      int colCount = this.preloadCols < this.getCurrentColumnCount() - startCol ? this.preloadCols : this.getCurrentColumnCount() - startCol;
      int rowCount = this.preloadRows < this.getCurrentRowCount() - startRow ? this.preloadRows : this.getCurrentRowCount() - startRow;
      this.request.loadCells(this.currentSheet().getId(), startRow, startCol, rowCount, colCount);
      CellGrid sheet = this.currentSheet();
      boolean edited = sheet.isDirty();

      for(int index = 0; index < this.request.getCellCount(); ++index) {
         this.request.selectCell(index);
         CellEntry cell = this.request.getCell();
         // Cell entries count from 1 while the grid counts from 0, hence the minus one.
         int col = cell.getColumn() - 1;
         int row = cell.getRow() - 1;
         String text = cell.getText();
         String formula = cell.getFormula();
         String numeric = cell.getNumeric();
         sheet.setTextCell(row, col, text, true);
         sheet.setNumericCell(row, col, numeric, true);
         sheet.setFormulaCell(row, col, formula, true);
         sheet.setStyle(row, col, getIdFrom(this.request.getCellAttributes()));
         sheet.setLink(row, col, this.request.getCellLink());
         sheet.setLoaded(row, col, true);
      }

      // Cells loaded from the server are not edits, so the dirty mark stays as the user's edits
      // left it.
      sheet.setDirty(edited);
   }

   /**
    * Every dirty sheet is written, then a single commit is made at the end.
    */
   private void flushCells() {
      this.mode = 0;

      for(int index = 0; index < this.getSheetCount(); ++index) {
         CellGrid sheet = this.document.getSheet(index);
         if (sheet.isDirty()) {
            this.flushSheet(index);
         }
      }

      this.request.commitChanges();
   }

   /**
    * Writes one sheet range by range, and the range cursor returns start, end and feed text
    * through one-element arrays. A first pass only checks that at least one range exists (919
    * otherwise), and then the cursor restarts. In each range, cells holding a lock are copied into
    * the feed and updated in batch mode. The range is then reloaded and copied back into the grid,
    * and each lock is cleared.
    */
   private void flushSheet(int sheetIndex) {
      this.mode = 0;
      this.request.resetBatch();
      CellGrid sheet = this.document.getSheet(sheetIndex);
      int[] rangeStart = new int[1];
      int[] rangeEnd = new int[1];
      Object[] feed = new Object[1];
      rangeStart[0] = -1;
      rangeEnd[0] = -1;
      feed[0] = null;
      this.request.beginCellRanges(sheet.getId());
      if (!this.request.nextCellRange(sheet.getId(), rangeStart, rangeEnd, feed)) {
         throw new SpreadsheetException(919, "Cannot get current sheet data, please reload the document.");
      }

      this.request.beginCellRanges(sheet.getId());
      while(this.request.nextCellRange(sheet.getId(), rangeStart, rangeEnd, feed)) {
         String feedData = (String)feed[0];
         this.request.loadCellFeed(feedData);
         this.request.setBatchMode(true);

         for(int index = 0; index < this.request.getCellCount(); ++index) {
            this.request.selectCell(index);
            int row = this.request.getCell().getRow() - 1;
            int col = this.request.getCell().getColumn() - 1;
            if (sheet.hasLock(row, col)) {
               this.request.getCell().setText(sheet.getTextValue(row, col));
               this.request.getCell().setFormula(sheet.getFormulaValue(row, col));
               this.request.getCell().setNumeric(sheet.getNumericValue(row, col));
               this.request.updateCell();
            }
         }

         this.request.setBatchMode(false);
         this.request.loadCellRange(sheet.getId(), rangeStart[0], rangeEnd[0]);

         for(int index = 0; index < this.request.getCellCount(); ++index) {
            this.request.selectCell(index);
            CellEntry cell = this.request.getCell();
            int col = cell.getColumn() - 1;
            int row = cell.getRow() - 1;
            String text = cell.getText();
            String formula = cell.getFormula();
            String numeric = cell.getNumeric();
            sheet.setTextCell(row, col, text, true);
            sheet.setNumericCell(row, col, numeric, true);
            sheet.setFormulaCell(row, col, formula, true);
            sheet.setStyle(row, col, getIdFrom(this.request.getCellAttributes()));
            sheet.setLink(row, col, this.request.getCellLink());
            sheet.setLoaded(row, col, true);
            sheet.setLock(row, col, false);
         }
      }

      sheet.setDirty(false);
      sheet.setRowSize(0);
   }

   /**
    * Example: 100 rows plus 5 sends a size of 105, then inserts the 5 rows through the feed client
    * and grows the grid.
    */
   private void growRows(int count) {
      this.mode = 0;
      int newRowCount = this.getCurrentRowCount() + count;
      this.request.updateSheet(this.currentSheet().getId(), this.getCurrentSheetName(), newRowCount, this.getCurrentColumnCount());
      this.currentSheet().setRowSize(0);
      this.request.insertRows(this.currentSheet().getId(), count);
      this.currentSheet().addRows(count);
   }

   private void growColumns(int count) {
      this.mode = 0;
      int newColumnCount = this.getCurrentColumnCount() + count;
      this.request.updateSheet(this.currentSheet().getId(), this.getCurrentSheetName(), this.getCurrentRowCount(), newColumnCount);
      this.currentSheet().setRowSize(0);
      this.request.insertColumns(this.currentSheet().getId(), count);
      this.currentSheet().addColumns(count);
   }

   /**
    * The delete and the new size are committed at once, before the feed client's rows and the grid
    * are shrunk. Example: removing 3 of 50 rows updates the sheet to 47 rows.
    */
   private void removeRows(int row, int count) {
      this.mode = 0;
      this.request.deleteRows(this.currentSheet().getId(), row, count);
      int remainingRows = this.getCurrentRowCount() - count;
      this.request.updateSheet(this.currentSheet().getId(), this.getCurrentSheetName(), remainingRows, this.currentSheet().getColumnLimit());
      this.request.commitChanges();
      this.currentSheet().setRowSize(0);
      // Aligns to the preload block that holds the deleted row, e.g. row 23 with 10 rows per block
      // gives 20; with preloading off (R0xC0) it is the deleted row itself.
      int blockStart = this.preloadRows == 0 ? row : row / this.preloadRows * this.preloadRows;
      this.request.shrinkRows(this.currentSheet().getId(), row, count, blockStart);
      this.currentSheet().deleteRows(row, count, blockStart);
   }

   /**
    * Example: 26 columns minus 3 leaves 23, and that count is set on the server, the feed client
    * and the grid.
    */
   private void removeColumns(int count) {
      this.mode = 0;
      int remainingColumns = this.getCurrentColumnCount() - count;
      this.request.updateSheet(this.currentSheet().getId(), this.getCurrentSheetName(), this.getCurrentRowCount(), remainingColumns);
      this.currentSheet().setRowSize(0);
      this.request.setColumnCount(this.currentSheet().getId(), remainingColumns);
      this.currentSheet().setColumnCount(remainingColumns);
   }

   /**
    * A null title becomes "Sheet" plus the next position, e.g. "Sheet4" when three sheets exist.
    * The new local sheet then takes its id, title, update time and size from the feed client's
    * entry at the last index, so those values replace the requested ones.
    */
   private void createSheet(String title, int rows, int cols) {
      this.mode = 0;
      if (title == null) {
         title = "Sheet" + (this.document.getSheetCount() + 1);
      }

      this.request.addSheet(title, rows, cols);
      this.document.addSheet(title, rows, cols);
      int index = this.document.getSheetCount() - 1;
      CellGrid sheet = this.document.getSheet(index);
      this.request.selectSheetEntry(index);
      sheet.setId(getIdFrom(this.request.getSheetEntryAttributes()));
      sheet.setTitle(findEntryValue(this.request.getSheetEntryAttributes(), "title"));
      sheet.setUpdated(findEntryValue(this.request.getSheetEntryAttributes(), "updated"));
      sheet.setRowCount(toInt(findEntryValue(this.request.getSheetEntryAttributes(), "gs:rowCount")));
      sheet.setColumnCount(toInt(findEntryValue(this.request.getSheetEntryAttributes(), "gs:colCount")));
      this.request.setColumnCount(sheet.getId(), sheet.getColumnLimit());
      this.request.setRowCount(sheet.getId(), sheet.getRowLimit());
   }

   private void removeSheet(int index, boolean deleteRemote) {
      this.mode = 0;
      CellGrid sheet = this.document.getSheets().get(index);
      this.request.deleteSheet(sheet.getId(), deleteRemote);
      this.document.removeSheet(index);
   }

   /**
    * A row size of 0 or less marks the cache stale. Entry i is stored in slot i + 1 and the size
    * becomes count + 1; e.g. 3 entries fill slots 1 to 3 with size 4, and slot 0 is not filled
    * here.
    */
   private void refreshRowTimes() {
      if (this.currentSheet().getRowSize() <= 0) {
         this.mode = 0;
         this.request.listRows(this.currentSheet().getId());
         int count = this.request.getRowEntryCount();
         this.currentSheet().setRowSize(count + 1);

         for(int index = 0; index < count; ++index) {
            this.request.selectRowEntry(index);
            this.currentSheet().setRowText(index + 1, this.request.getRowUpdated());
         }
      }

   }

   /**
    * Appends one drive exchange: headers and request body go to the request log, returned data to
    * the response log. Each log gets a separator line first when it already has text.
    */
   public void logResponse(DriveClient client) {
      if (this.rawRequestLog.length() > 0) {
         this.rawRequestLog.append("\r\n");
         this.rawRequestLog.append("======================================================================\r\n");
      }

      this.rawRequestLog.append(client.config("SentHeaders"));
      this.rawRequestLog.append("\r\n");
      this.rawRequestLog.append(client.config("TransferredRequest"));
      if (this.rawResponseLog.length() > 0) {
         this.rawResponseLog.append("\r\n");
         this.rawResponseLog.append("======================================================================\r\n");
      }

      this.rawResponseLog.append(client.config("TransferredData"));
   }

   /**
    * Same layout as logResponse, but reads the feed client's fields.
    */
   public void logRequest(SpreadsheetFeedClient client) {
      if (this.rawRequestLog.length() > 0) {
         this.rawRequestLog.append("\r\n");
         this.rawRequestLog.append("======================================================================\r\n");
      }

      this.rawRequestLog.append(client.sentHeaders);
      this.rawRequestLog.append("\r\n");
      this.rawRequestLog.append(client.getTransferredRequest());
      if (this.rawResponseLog.length() > 0) {
         this.rawResponseLog.append("\r\n");
         this.rawResponseLog.append("======================================================================\r\n");
      }

      this.rawResponseLog.append(client.getTransferredData());
   }

   /**
    * Keys handled here answer their own queries, and a set on a read-only key is silently ignored.
    * Any other key is queried on the client picked by mode, or set on both clients. Sets return
    * "".
    */
   @Override
   protected String handleConfig(ConfigRequest config) throws SpreadsheetException {
      if (config.matches("PreloadCells")) {
         if (config.isQuery()) {
            return this.formatPreloadArea();
         }

         this.parsePreloadCells(config.getValue());
      } else if (config.matches("CellLastUpdatedTime")) {
         if (config.isQuery()) {
            // Returns the value the grid stored through setLink for the current cell.
            return this.currentSheet().getLink(this.currentSheet().getCurrentRow(), this.currentSheet().getCurrentColumn());
         }
      } else if (config.matches("Author")) {
         if (config.isQuery()) {
            return this.document.getAuthor();
         }
      } else if (config.matches("Title")) {
         if (config.isQuery()) {
            return this.document.getTitle();
         }
      } else if (config.matches("ID")) {
         if (config.isQuery()) {
            return this.document.getId();
         }

         // Changes the id used by the next load, download or delete.
         this.document.setId(config.getValue());
      } else if (config.matches("LastUpdatedTime")) {
         if (config.isQuery()) {
            return this.document.getLastUpdated();
         }
      } else if (config.matches("RowLastUpdatedTime")) {
         if (config.isQuery()) {
            // Reloads the row update times first when a save or resize has marked them stale.
            this.refreshRowTimes();
            return this.currentSheet().getRowText(this.currentSheet().getCurrentRow());
         }
      } else if (config.matches("LoadNewSpreadsheet")) {
         if (config.isQuery()) {
            return "" + this.loadNewSpreadsheet;
         }

         this.loadNewSpreadsheet = config.getBooleanValue();
      } else if (config.matches("AuthorFormat")) {
         if (config.isQuery()) {
            return "" + this.request.getAuthorFormat();
         }

         this.request.setAuthorFormat(config.getIntValue());
      } else if (config.matches("DateFormat")) {
         if (config.isQuery()) {
            return this.request.dateFormat.getPattern();
         }

         this.request.dateFormat.setPattern(config.getValue());
      } else if (config.matches("SheetLastUpdatedTime")) {
         if (config.isQuery()) {
            return this.currentSheet().getUpdated();
         }
      } else if (config.matches("LogRawData")) {
         if (config.isQuery()) {
            return "" + this.isLogRawData();
         }

         this.setLogRawData(config.getBooleanValue());
      } else if (config.matches("RawRequest")) {
         if (config.isQuery()) {
            return this.rawRequestLog.getText();
         }
      } else if (config.matches("RawResponse")) {
         if (config.isQuery()) {
            return this.rawResponseLog.getText();
         }
      } else if (config.isQuery()) {
         return this.mode == 1 ? this.response.handleConfig(config) : this.request.handleConfig(config);
      } else {
         this.request.handleConfig(config);
         this.response.handleConfig(config);
      }

      return "";
   }

   /**
    * Each notify method forwards to the owner listener when there is one, and otherwise drops the
    * event.
    */
   public void notifyLog(int code, String message) {
      if (this.listener != null) {
         this.listener.notifyLog(code, message);
      }

   }

   public void notifyDisconnected(int code, String message) {
      if (this.listener != null) {
         this.listener.notifyDisconnected(code, message);
      }

   }

   public void notifyStartTransfer(int direction) {
      if (this.listener != null) {
         this.listener.notifyStartTransfer(direction);
      }

   }

   @Override
   public void notifyError(int code, String message) {
      if (this.listener != null) {
         this.listener.notifyError(code, message);
      }

   }

   public void notifyHeader(String name, String value) {
      if (this.listener != null) {
         this.listener.notifyHeader(name, value);
      }

   }

   public void notifyEndTransfer(int direction) {
      if (this.listener != null) {
         this.listener.notifyEndTransfer(direction);
      }

   }

   public void notifyStatus(String version, int code, String description) {
      if (this.listener != null) {
         this.listener.notifyStatus(version, code, description);
      }

   }

   public void notifyTransfer(int direction, long bytes, int percent, byte[] data) {
      if (this.listener != null) {
         this.listener.notifyTransfer(direction, bytes, percent, data);
      }

   }

   public void notifySpreadsheet(String title, String id) {
      if (this.listener != null) {
         this.listener.notifySpreadsheet(title, id);
      }

   }

   public void notifyWorksheet(int index, String title) {
      if (this.listener != null) {
         this.listener.notifyWorksheet(index, title);
      }

   }

   public void notifySSLStatus(String message) {
      if (this.listener != null) {
         this.listener.notifySSLStatus(message);
      }

   }

   public void notifySSLServerAuthentication(byte[] encoded, String subject, String issuer, String status, boolean[] accept) {
      if (this.listener != null) {
         this.listener.notifySSLServerAuthentication(encoded, subject, issuer, status, accept);
      }

   }
}
