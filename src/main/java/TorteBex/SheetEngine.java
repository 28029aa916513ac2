/*
 * Keeps a multi-sheet spreadsheet model and drives formula recalculation over it. Each Sheet maps
 * packed row and column keys to Cells. Each Cell holds an expression, a cached value and a state
 * byte, and a change of value pushes dependent cells onto the shared dirtyCells list, which
 * recalculate walks through getValue. Formula text is stored as pending and parsed only in
 * evaluateNow, which recalcCells runs for every cell while the model is not marked calculated. The
 * insert and delete methods gather affected cells into pendingCells, unregister them from the
 * DependencyGraph, relocate their expressions and then rekey the sheet's cells.
 */
package TorteBex;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class SheetEngine {
    private FormulaParser parser;
    /**
     * The last error passed to setError. recalculate reports it whenever a dirty cell evaluates to
     * BLANK.
     */
    private FormulaException error;
    /**
     * The most recent structural edit. The insert and delete methods set it with a kind code from
     * 1 to 4, and getLastChange exposes it.
     */
    private ChangeRecord lastChange;
    private ErrorLog errorLog;
    public DependencyGraph dependencies;
    public SheetContext sheetContext;
    /**
     * Cells whose value must be recomputed. Every add is guarded by a contains check, so each cell
     * appears at most once. recalculate clears the list only when it finishes without an abort.
     */
    private Vector dirtyCells;
    /**
     * Cells whose FormulaRoot reports isVolatile. A recalculate with fullScope false marks all of
     * them dirty again.
     */
    private Vector volatileCells;
    /**
     * Working set for structural edits: the cells whose expressions flushPending clones and
     * relocates.
     */
    private Vector pendingCells;
    /**
     * Searched linearly by sheetId. getCell appends a new Sheet when createIfMissing is set and no
     * sheet has the id.
     */
    private Vector sheets;
    public boolean date1904 = false;
    /**
     * Chooses between getDisplayText and getText in Cell.getDisplay. Several methods save it,
     * force a value while they parse or render text, and then restore it.
     */
    public boolean displayMode = false;
    /**
     * When true, parse errors are logged or returned as text. When false, they are thrown as
     * SpreadsheetException with code 508.
     */
    public boolean throwOnError = false;
    /**
     * Becomes true after recalcCells walks every cell without an abort. setFormula and
     * setCachedText reset it, so the next recalculation parses their pending text.
     */
    public boolean calculated = false;
    /**
     * Set when recalculate finishes without an abort. While it is set, recalcCells with forceAll
     * false only empties dirtyCells and does not walk the sheets.
     */
    public boolean fullyCalculated = false;
    /**
     * Passed as forceAll to recalcCells from recalculate and cloneSheet.
     */
    public boolean forceFullRecalc = false;
    /**
     * When true, setCellValue, setCellFormula and the insert and delete methods call
     * recalculate(false) at their end.
     */
    public boolean autoCalc = false;
    /**
     * requestAbort sets it only while state is 3. The recalculation loops stop on it, and
     * recalculate clears it in its finally block.
     */
    public boolean abortRequested = false;
    // 3 while a recalculation is running, 0 otherwise
    public int state = 0;
    public String listSeparator = ",";
    /**
     * Keys are upper-cased names, so lookups ignore case. Values are NamedRange objects that are
     * cast back from Expression when read.
     */
    private StringMap<String, Expression> namedRanges;

    public SheetEngine(Context context) {
        this.sheetContext = new SheetContext(context);
        this.errorLog = new ErrorLog();
        this.dependencies = new DependencyGraph();
        this.parser = new FormulaParser(this);
        this.dirtyCells = new Vector();
        this.volatileCells = new Vector();
        this.pendingCells = new Vector();
        this.sheets = new Vector();
        this.namedRanges = new StringMap();
    }

    /**
     * Runs one recalculation pass. If the model is not marked calculated, it first runs a
     * recalcCells sweep. It then marks cells dirty: every cell with an expression when fullScope
     * is true, otherwise only the volatile cells. Finally it evaluates each dirty cell through
     * getValue. The loop rereads the list size on every step, so dependents that getValue queues
     * during the pass are also evaluated in the same pass.
     */
    public void recalculate(boolean fullScope) {
        // State 3 is what lets requestAbort take effect, and the finally block sets 0 again even
        // if an exception escapes.
        this.state = 3;
        try {
            if (fullScope) {
                // A full pass clears this first, so the recalcCells call below walks the cells and
                // does not just empty dirtyCells.
                this.fullyCalculated = false;
            }
            if (!this.calculated) {
                recalcCells(this.forceFullRecalc);
            }
            if (fullScope) {
                // Each cell with an expression is set to state 1 and queued once. An abort only
                // breaks the inner loop, so later sheets are still visited but add nothing.
                for (int i = 0; i < this.sheets.size(); i++) {
                    Sheet sheet = (Sheet) this.sheets.get(i);
                    if (sheet != null) {
                        Iterator iter = sheet.cells.values().iterator();
                        while (iter.hasNext()) {
                            Cell cell = (Cell) iter.next();
                            if (this.abortRequested) {
                                break;
                            }
                            if (cell.hasExpression() && !this.dirtyCells.contains(cell)) {
                                cell.state = 1;
                                this.dirtyCells.add(cell);
                            }
                        }
                    }
                }
            } else {
                for (int i2 = 0; i2 < this.volatileCells.size() && !this.abortRequested; i2++) {
                    Cell cell2 = (Cell) this.volatileCells.get(i2);
                    if (!this.dirtyCells.contains(cell2)) {
                        cell2.state = 1;
                        this.dirtyCells.addElement(cell2);
                    }
                }
            }
            // Cells already at state 0, meaning already brought up to date during this pass, are
            // skipped.
            for (int i3 = 0; i3 < this.dirtyCells.size() && !this.abortRequested; i3++) {
                Cell cell3 = (Cell) this.dirtyCells.get(i3);
                if (cell3.state != 0) {
                    // getValue evaluates the cell when its state is 1; otherwise it returns the
                    // cached value.
                    Object value = cell3.getValue();
                    // A BLANK result with a stored error is escalated to an SpreadsheetException when
                    // throwOnError is false. When it is true the error is only logged. Both checks
                    // must stay exclusive on throwOnError.
                    if (value == ErrorValue.BLANK && this.error != null && !this.throwOnError) {
                        throw new SpreadsheetException(508, this.error.getMessage());
                    }
                    if (value == ErrorValue.BLANK && this.error != null && this.throwOnError) {
                        this.errorLog.getLogger().log(this.error.getCode(), this.error.getMessage());
                    }
                }
            }
            // After an abort the dirty list is kept, so the next recalculate starts again with the
            // cells this pass did not reach.
            if (!this.abortRequested) {
                this.dirtyCells.clear();
                this.fullyCalculated = true;
            }
        } finally {
            this.abortRequested = false;
            this.state = 0;
        }
    }

    /**
     * recalculate and reset never clear this error, so it stays in effect until it is replaced.
     */
    public void setError(FormulaException exc) {
        this.error = exc;
    }

    /**
     * Drops all sheets, named ranges and dependency data, and creates a fresh parser.
     * sheetContext, errorLog, lastChange, the stored error and the flag fields keep their values.
     * A listener set through setListener lived on the old parser and has to be set again.
     */
    public void reset() {
        this.dependencies = new DependencyGraph();
        this.parser = new FormulaParser(this);
        this.dirtyCells = new Vector();
        this.volatileCells = new Vector();
        this.pendingCells = new Vector();
        this.sheets = new Vector();
        this.namedRanges = new StringMap();
    }

    /**
     * Ignored unless a recalculation is running (state 3), so a stray request cannot cancel a
     * later run.
     */
    public void requestAbort() {
        if (this.state == 3) {
            this.abortRequested = true;
        }
    }

    public void setListener(SheetListener listener) {
        this.parser.setListener(listener);
    }

    public ErrorLog getErrorLog() {
        return this.errorLog;
    }

    public ChangeRecord getLastChange() {
        return this.lastChange;
    }

    /**
     * A null or empty name gives null. Other names are upper-cased, so "total" and "TOTAL" find
     * the same entry.
     */
    public Expression getNamedRange(String name) {
        if (name == null || name.equals("")) {
            return null;
        }
        String key = name.toUpperCase();
        if (this.namedRanges.containsKey(key)) {
            return this.namedRanges.get(key);
        }
        return null;
    }

    /**
     * With createIfMissing set, a missing sheet is created and appended, and a missing cell is
     * created inside it, so the result is never null. Without it, a missing sheet or cell gives
     * null.
     */
    public Cell getCell(int sheetId, int row, int col, boolean createIfMissing) {
        for (int i = 0; i < this.sheets.size(); i++) {
            Sheet sheet = (Sheet) this.sheets.get(i);
            if (sheet.sheetId == sheetId) {
                return sheet.getCell(row, col, createIfMissing);
            }
        }
        if (createIfMissing) {
            Sheet sheet2 = new Sheet(sheetId, this);
            this.sheets.add(sheet2);
            return sheet2.getCell(row, col, createIfMissing);
        }
        return null;
    }

    /**
     * Cell.getDisplay parses a pending formula before rendering. A position with no cell gives
     * null, not an empty string.
     */
    public String getCellText(int sheetId, int row, int col) {
        Cell cell = getCell(sheetId, row, col, false);
        if (cell != null) {
            return cell.getDisplay();
        }
        return null;
    }

    /**
     * getExpression parses any pending text first. A formula that parses to INVALID still returns
     * its raw text, because evaluateNow keeps that text in cachedText. A plain value cell has no
     * expression and gives null.
     */
    public String getCellFormula(int sheetId, int row, int col) {
        Cell cell = getCell(sheetId, row, col, false);
        if (cell != null && cell.getExpression() != null) {
            return cell.getText();
        }
        return null;
    }

    public Expression getCellExpression(int sheetId, int row, int col) {
        Cell cell = getCell(sheetId, row, col, false);
        if (cell != null) {
            return cell.getExpression();
        }
        return null;
    }

    /**
     * Fills two parallel vectors: each expression in the given row, with its column number at the
     * same index. If no sheet has the id, both vectors are left untouched.
     */
    public void collectRowRefs(int sheetId, int row, Vector expressions, Vector positions) {
        Sheet sheet = getSheet(sheetId);
        if (sheet != null) {
            sheet.collectByRow(row, expressions, positions);
        }
    }

    /**
     * Same as collectRowRefs, but by column, with row numbers in the second vector.
     */
    public void collectColumnRefs(int sheetId, int col, Vector expressions, Vector positions) {
        Sheet sheet = getSheet(sheetId);
        if (sheet != null) {
            sheet.collectByColumn(col, expressions, positions);
        }
    }

    /**
     * Appends each usable named range's name and formula text to the two parallel vectors. Invalid
     * entries, blank text and formulas whose text contains the REF error message are skipped.
     * displayMode is held false while the text is built and then restored.
     */
    public void listNamedRanges(Vector names, Vector formulas) {
        boolean originalDisplayMode = this.displayMode;
        this.displayMode = false;
        for (String key : this.namedRanges.keys()) {
            NamedRange range = (NamedRange) this.namedRanges.get(key);
            if (range != Expression.INVALID && range.getExpression() != Expression.INVALID) {
                String name = range.toText(0, 0, 0);
                String formula = range.getExpression().toText(0, 0, 0);
                if (!StringUtils.isBlank(name) && !StringUtils.isBlank(formula) && !formula.contains(ErrorValue.REF_ERROR.getMessage())) {
                    names.addElement(name);
                    formulas.addElement(formula);
                }
            }
        }
        this.displayMode = originalDisplayMode;
    }

    /**
     * Returns an empty string, not null, for a null or empty name, an unknown name or an invalid
     * range.
     */
    public String getNamedRangeFormula(String name) {
        if (name == null || name.equals("")) {
            return "";
        }
        String key = name.toUpperCase();
        boolean originalDisplayMode = this.displayMode;
        this.displayMode = false;
        String result = "";
        if (this.namedRanges.containsKey(key)) {
            NamedRange range = (NamedRange) this.namedRanges.get(key);
            if (range != Expression.INVALID && range.getExpression() != Expression.INVALID) {
                result = range.getExpression().toText(0, 0, 0);
            }
        }
        this.displayMode = originalDisplayMode;
        return result;
    }

    /**
     * Parses the formula at row 0, column 0, calls check on it and stores it under the upper-cased
     * name. A FormulaException is logged to errorLog instead of being thrown to the caller. That
     * covers a parse result of INVALID, and an existing name when overwrite is false.
     */
    public void defineNamedRange(String name, String formula, boolean overwrite) {
        boolean originalDisplayMode = this.displayMode;
        this.displayMode = false;
        try {
            Expression expr = parseFormula(formula);
            // displayMode is restored right after parsing and again in the catch, so both paths
            // leave it at its earlier value.
            this.displayMode = originalDisplayMode;
            if (expr == Expression.INVALID) {
                throw new FormulaException(508, "Unable to parse the reference or formula defined by {" + name + "}.");
            }
            expr.check();
            String key = name.toUpperCase();
            if (this.namedRanges.containsKey(key)) {
                if (!overwrite) {
                    throw new FormulaException(ErrorCodes.NAME_EXISTS, "A named range with this name already exists.");
                }
                this.namedRanges.remove(key);
            }
            this.namedRanges.put(key, new NamedRange(name, expr, this));
        } catch (FormulaException fe) {
            this.displayMode = originalDisplayMode;
            this.errorLog.getLogger().log(fe.getCode(), fe.getMessage());
        }
    }

    /**
     * The name must not be null, because it is upper-cased before the lookup. An unknown name is
     * ignored.
     */
    public void removeNamedRange(String name) {
        String key = name.toUpperCase();
        if (this.namedRanges.containsKey(key)) {
            this.namedRanges.remove(key);
        }
    }

    /**
     * Copies only the cells that hold a valid expression into a new sheet with targetSheetId;
     * plain values are not copied. A recalcCells sweep runs first if needed, so formulas still
     * held as text become expressions before the copy. Each new cell gets the same Expression
     * reference as its source. If a sheet with targetSheetId already exists, the new one is
     * appended after it, and getSheet keeps returning the older one.
     */
    public void cloneSheet(int sourceSheetId, int targetSheetId) {
        Sheet sourceSheet = getSheet(sourceSheetId);
        if (sourceSheet == null) {
            return;
        }
        if (!this.calculated) {
            recalcCells(this.forceFullRecalc);
        }
        Sheet destSheet = new Sheet(targetSheetId, this);
        this.sheets.addElement(destSheet);
        Iterator iter = sourceSheet.cells.values().iterator();
        while (iter.hasNext()) {
            Cell src = (Cell) iter.next();
            if (src.hasExpression() && !src.expression.equals(Expression.INVALID)) {
                Cell dest = new Cell(targetSheetId, src.row, src.column, this);
                dest.setExpression(src.expression);
                long key = destSheet.toKey(src.row, src.column);
                // Cells are put into the map directly, using the same packed key that getCell
                // would compute.
                destSheet.cells.put(Long.valueOf(key), dest);
            }
        }
    }

    public void addLogListener(LogListener listener) {
        this.errorLog.addListener(listener);
    }

    /**
     * Parse errors are returned as text when throwOnError is true and thrown as SpreadsheetException
     * otherwise. BLANK and EMPTY results render as an empty string.
     */
    public String evaluateFormula(int sheetId, int row, int col, String formulaText) {
        Expression expr;
        try {
            // The text is parsed and evaluated at the given position without being stored in any
            // cell.
            expr = this.parser.parse(row, col, formulaText);
        } catch (FormulaException ex) {
            if (this.throwOnError) {
                return ex.getMessage();
            }
            throw new SpreadsheetException(508, ex.getMessage());
        }
        if (expr.equals(Expression.INVALID)) {
            return "Formula is invalid";
        }
        Object result = expr.evaluateAt(row, col, sheetId);
        if (result instanceof ErrorValue) {
            if (result == ErrorValue.BLANK || result == ErrorValue.EMPTY) {
                return "";
            }
            return ((ErrorValue) result).getMessage();
        } else if (result instanceof ArrayValue) {
            ArrayValue av = (ArrayValue) result;
            // An array with more than one element renders as the MULTIPLE error message. A
            // single-element array renders its value, with null shown as empty text.
            if (av.size() > 1) {
                return ErrorValue.MULTIPLE.getMessage();
            }
            Object[] values = av.getValues(false);
            if (values.length <= 0) {
                return "";
            }
            return values[0] == null ? "" : values[0].toString();
        } else {
            return ValueConverter.toText(result);
        }
    }

    /**
     * Removes the cell at the position and marks dependent cells dirty. Dependents are found in
     * two ways: the cell's own dependents list, and the DependencyGraph lookup by position. The
     * graph lookup also covers positions where no cell exists.
     */
    public void setCellValue(int sheetId, int row, int col, Object value) {
        Sheet sheet = getSheet(sheetId);
        if (sheet != null) {
            Cell cell = sheet.getCell(row, col, false);
            // The cell's dependents are marked while the cell is still reachable, before its map
            // entry is removed below.
            if (cell != null && cell.dependents != null) {
                for (int i = 0; i < cell.dependents.size(); i++) {
                    Cell dep = (Cell) cell.dependents.get(i);
                    dep.state = 1;
                    if (!this.dirtyCells.contains(dep)) {
                        this.dirtyCells.addElement(dep);
                    }
                }
            }
            if (cell != null) {
                // hasCell removes the map entry when one exists, so the cell leaves the sheet. It
                // also leaves dirtyCells, volatileCells and the graph.
                sheet.hasCell(row, col);
                this.dirtyCells.removeElement(cell);
                this.volatileCells.remove(cell);
                this.dependencies.unregister(cell);
            }
        }
        // This lookup runs even when there is no sheet or cell, so formulas that refer to an empty
        // position are still marked dirty.
        List affected = this.dependencies.getDependents(sheetId, row, col);
        if (affected != null) {
            for (int i2 = 0; i2 < affected.size(); i2++) {
                Cell dep2 = (Cell) affected.get(i2);
                dep2.state = 1;
                if (!this.dirtyCells.contains(dep2)) {
                    this.dirtyCells.addElement(dep2);
                }
            }
        }
        if (this.autoCalc) {
            recalculate(false);
        }
    }

    /**
     * Creates the sheet and cell if needed and stores the text as a pending formula. setFormula
     * clears calculated, so a following recalculate runs recalcCells, which parses the text
     * through evaluateNow.
     */
    public void setCellFormula(int sheetId, int row, int col, String formula) {
        Cell cell = getCell(sheetId, row, col, true);
        cell.setFormula(formula);
        if (this.autoCalc) {
            recalculate(false);
        }
    }

    /**
     * Stores the text as both cachedText and pendingFormula, so the next evaluateNow parses it
     * like a formula with displayMode false. No recalculation runs here, even when autoCalc is
     * set.
     */
    public void setCellDisplay(int sheetId, int row, int col, String text) {
        Cell cell = getCell(sheetId, row, col, true);
        cell.setCachedText(text);
    }

    /**
     * Installs an already parsed expression, which marks the cell dirty. autoCalc is not checked
     * here.
     */
    public void setCellExpression(int sheetId, int row, int col, Expression expr) {
        Cell cell = getCell(sheetId, row, col, true);
        cell.setExpression(expr);
    }

    /**
     * Does nothing when count is zero or less. Otherwise, in order: it gathers dependents and
     * registered cells into pendingCells, unregisters the region from the graph, records
     * lastChange with kind 1, and unlinks cells from their expressions. flushPending then
     * relocates the pending cells and the named ranges, and only after that is the sheet rekeyed.
     */
    public void insertRows(int sheetId, int startRow, int count) {
        if (count <= 0) {
            return;
        }
        // recalcCells(true) walks every cell whatever fullyCalculated says, so each pending
        // formula is an Expression before cells are unregistered and relocated.
        if (!this.calculated) {
            recalcCells(true);
        }
        collectRegionDependents(sheetId, -1, startRow);
        removeRegionFromGraph(sheetId, -1, startRow + count);
        this.lastChange = new ChangeRecord(sheetId, 1, startRow, count);
        invalidateRegion(sheetId, -1, startRow);
        // lastChange is already set at this point. Expressions are relocated while cells still
        // have their old coordinates; the sheet's map is rekeyed only afterwards.
        flushPending();
        Sheet sheet = getSheet(sheetId);
        if (sheet != null) {
            sheet.deleteColumns(startRow, count);
        }
        if (this.autoCalc) {
            recalculate(false);
        }
    }

    /**
     * Same sequence as insertRows, recording lastChange with kind 2.
     */
    public void deleteRows(int sheetId, int startRow, int count) {
        if (count <= 0) {
            return;
        }
        if (!this.calculated) {
            recalcCells(true);
        }
        collectRegionDependents(sheetId, -1, startRow);
        removeRegionFromGraph(sheetId, -1, startRow);
        this.lastChange = new ChangeRecord(sheetId, 2, startRow, count);
        invalidateRegion(sheetId, -1, startRow);
        flushPending();
        Sheet sheet = getSheet(sheetId);
        if (sheet != null) {
            sheet.shiftColumns(startRow, count);
        }
        if (this.autoCalc) {
            recalculate(false);
        }
    }

    /**
     * Same sequence as insertRows, recording lastChange with kind 4.
     */
    public void insertColumns(int sheetId, int startCol, int count) {
        if (count <= 0) {
            return;
        }
        if (!this.calculated) {
            recalcCells(true);
        }
        collectRegionDependents(sheetId, startCol, -1);
        removeRegionFromGraph(sheetId, startCol + count, -1);
        this.lastChange = new ChangeRecord(sheetId, 4, startCol, count);
        invalidateRegion(sheetId, startCol, -1);
        flushPending();
        Sheet sheet = getSheet(sheetId);
        if (sheet != null) {
            sheet.deleteRows(startCol, count);
        }
        if (this.autoCalc) {
            recalculate(false);
        }
    }

    /**
     * Same sequence as insertRows, recording lastChange with kind 3.
     */
    public void deleteColumns(int sheetId, int startCol, int count) {
        if (count <= 0) {
            return;
        }
        if (!this.calculated) {
            recalcCells(true);
        }
        collectRegionDependents(sheetId, startCol, -1);
        removeRegionFromGraph(sheetId, startCol, -1);
        this.lastChange = new ChangeRecord(sheetId, 3, startCol, count);
        invalidateRegion(sheetId, startCol, -1);
        flushPending();
        Sheet sheet = getSheet(sheetId);
        if (sheet != null) {
            sheet.shiftRows(startCol, count);
        }
        if (this.autoCalc) {
            recalculate(false);
        }
    }

    /**
     * Only the sheet list changes. dependencies, dirtyCells and volatileCells are not touched
     * here.
     */
    public void removeSheet(int sheetId) {
        Sheet sheet = getSheet(sheetId);
        if (sheet != null) {
            this.sheets.removeElement(sheet);
        }
    }

    /**
     * Runs evaluateNow on every cell, sheet by sheet, which parses and installs any pending
     * formula. When forceAll is false and fullyCalculated is already set, it skips the walk and
     * only empties dirtyCells. The cells are first copied into a list, so evaluation runs over a
     * snapshot instead of a live map iterator.
     */
    public void recalcCells(boolean forceAll) {
        if (!forceAll && this.fullyCalculated) {
            this.dirtyCells.clear();
            return;
        }
        for (int s = 0; s < this.sheets.size(); s++) {
            Sheet sheet = (Sheet) this.sheets.get(s);
            if (sheet != null) {
                Vector cellList = new Vector();
                Iterator iter = sheet.cells.values().iterator();
                while (iter.hasNext()) {
                    Cell cell = (Cell) iter.next();
                    cellList.add(cell);
                }
                for (int i = 0; i < cellList.size(); i++) {
                    Cell cell2 = (Cell) cellList.get(i);
                    if (this.abortRequested) {
                        break;
                    }
                    cell2.evaluateNow();
                }
            }
        }
        // dirtyCells is emptied only if the model was already fully calculated. Otherwise the
        // cells that setExpression queued stay in the list for recalculate to evaluate.
        if (this.fullyCalculated) {
            this.dirtyCells.clear();
        }
        // calculated is set only after an uninterrupted walk, so an aborted sweep runs again on
        // the next call.
        if (!this.abortRequested) {
            this.calculated = true;
        }
    }

    /**
     * Moves the dirty cells into pendingCells without duplicates and empties dirtyCells. It then
     * calls reevaluate on each pending cell, which relocates a clone of its expression to the
     * cell's position and reinstalls it through setExpression. That step queues the cell in the
     * now empty dirtyCells again. Finally each named range's expression is relocated at 0, 0, 0.
     */
    private void flushPending() {
        for (int i = 0; i < this.dirtyCells.size(); i++) {
            Cell cell = (Cell) this.dirtyCells.get(i);
            if (!this.pendingCells.contains(cell)) {
                this.pendingCells.addElement(cell);
            }
        }
        this.dirtyCells.clear();
        for (int p = 0; p < this.pendingCells.size(); p++) {
            ((Cell) this.pendingCells.get(p)).reevaluate();
        }
        this.pendingCells.clear();
        Iterator namedIter = this.namedRanges.values().iterator();
        while (namedIter.hasNext()) {
            Expression expr = (Expression) namedIter.next();
            try {
                Expression cloned = (Expression) ((NamedRange) expr).getExpression().clone();
                // An exception for one named range is caught, and the loop moves on to the next
                // range.
                Expression relocated = cloned.relocate(0, 0, 0);
                ((NamedRange) expr).setExpression(relocated);
            } catch (Exception e) {
            }
        }
    }

    /**
     * For each cell at or beyond both bounds, it removes the cell from the graph and detaches it
     * from its expression's dependents. A negative bound counts as 0, so bounds of -1 and 4 cover
     * every row from column 4 onward.
     */
    private void invalidateRegion(int sheetId, int startRow, int startCol) {
        int firstRow = startRow < 0 ? 0 : startRow;
        int firstCol = startCol < 0 ? 0 : startCol;
        Sheet sheet = getSheet(sheetId);
        if (sheet != null) {
            Iterator iter = sheet.cells.values().iterator();
            while (iter.hasNext()) {
                Cell cell = (Cell) iter.next();
                if (cell.row >= firstRow && cell.column >= firstCol) {
                    this.dependencies.unregister(cell);
                    cell.unlink();
                }
            }
        }
    }

    /**
     * Adds to pendingCells the dependents of every cell in the region, with the same bounds as
     * invalidateRegion. It then adds every cell that the DependencyGraph holds, wherever that cell
     * is. Contains checks keep each cell in the list once.
     */
    private void collectRegionDependents(int sheetId, int startRow, int startCol) {
        int firstRow = startRow < 0 ? 0 : startRow;
        int firstCol = startCol < 0 ? 0 : startCol;
        Sheet sheet = getSheet(sheetId);
        if (sheet != null) {
            Iterator iter = sheet.cells.values().iterator();
            while (iter.hasNext()) {
                Cell cell = (Cell) iter.next();
                if (cell.row >= firstRow && cell.column >= firstCol && cell.dependents != null) {
                    for (int d = 0; d < cell.dependents.size(); d++) {
                        if (!this.pendingCells.contains(cell.dependents.get(d))) {
                            this.pendingCells.addElement(cell.dependents.get(d));
                        }
                    }
                }
            }
        }
        ValueSource vs = ArrayUtil.toValueSource(this.dependencies.getAllCells());
        while (vs.hasValue()) {
            Cell cell2 = (Cell) vs.getValue();
            if (!this.pendingCells.contains(cell2)) {
                this.pendingCells.add(cell2);
            }
        }
    }

    /**
     * Unregisters each cell in the region from the graph. Cells that have an expression are queued
     * for flushPending to relocate.
     */
    private void removeRegionFromGraph(int sheetId, int startRow, int startCol) {
        int firstRow = startRow < 0 ? 0 : startRow;
        int firstCol = startCol < 0 ? 0 : startCol;
        Sheet sheet = getSheet(sheetId);
        if (sheet != null) {
            Iterator iter = sheet.cells.values().iterator();
            while (iter.hasNext()) {
                Cell cell = (Cell) iter.next();
                if (cell.row >= firstRow && cell.column >= firstCol) {
                    this.dependencies.unregister(cell);
                    if (cell.hasExpression() && !this.pendingCells.contains(cell)) {
                        this.pendingCells.addElement(cell);
                    }
                }
            }
        }
    }

    /**
     * Linear search that returns the first sheet with the id, or null.
     */
    private Sheet getSheet(int sheetId) {
        for (int i = 0; i < this.sheets.size(); i++) {
            Sheet sheet = (Sheet) this.sheets.get(i);
            if (sheet.sheetId == sheetId) {
                return sheet;
            }
        }
        return null;
    }

    private Expression parseFormula(String text) throws FormulaException {
        // Named-range formulas are parsed as if they were written at row 0, column 0.
        return this.parser.parse(0, 0, text);
    }

    /**
     * One cell of a sheet, created through Sheet.getCell. A formula passes through three forms:
     * pendingFormula text, an Expression installed by setExpression, and a cached value computed
     * by getValue. The state byte tracks whether that cached value is current.
     */
    public class Cell {
        public int sheetId = -1;
        public int row = -1;
        public int column = -1;
        /**
         * Null for a plain value. Expression.INVALID marks a formula that failed to parse, and
         * getValue never evaluates it.
         */
        public Expression expression;
        /**
         * Formula text rendered with displayMode false. getDisplayText caches the displayMode true
         * form in cachedDisplay. setExpression clears both caches.
         */
        private String cachedText;
        private String cachedDisplay;
        /**
         * Formula text that evaluateNow has not yet parsed. Null or empty means there is nothing
         * to parse.
         */
        private String pendingFormula;
        private Object value;
        private SheetEngine owner;
        // 0 = up to date, 1 = needs evaluation, 2 = being evaluated
        public byte state;
        /**
         * Cells to mark dirty when this value changes. It may be null, and every reader checks for
         * that.
         */
        public Vector dependents;

        public Cell(int id, int r, int c, SheetEngine engine) {
            this.sheetId = id;
            this.row = r;
            this.column = c;
            this.owner = engine;
        }

        /**
         * Moves only cells at or to the right of startCol, and count may be negative. For example,
         * column 5 with startCol 3 and count -2 becomes 3.
         */
        public void shiftColumn(int startCol, int count) {
            if (this.column >= startCol) {
                this.column += count;
            }
        }

        public void shiftRow(int startRow, int count) {
            if (this.row >= startRow) {
                this.row += count;
            }
        }

        /**
         * Makes the cell a plain value: drops the expression and both cached texts, then stores
         * and propagates the new value.
         */
        public void setValue(Object newValue) {
            this.expression = null;
            this.cachedText = null;
            this.cachedDisplay = null;
            updateValue(newValue);
        }

        private void updateValue(Object newValue) {
            // Does nothing when the new value equals the old one, either both null or equals
            // returns true. So 5.0 over 5.0 triggers nothing, but null over 5.0 does. On a change,
            // the cell's own dependents and the graph's dependents for this position are set to
            // state 1 and queued once.
            if ((newValue != null || newValue != this.value) && (newValue == null || !newValue.equals(this.value))) {
                this.value = newValue;
                if (this.dependents != null) {
                    for (int i = 0; i < this.dependents.size(); i++) {
                        Cell dep = (Cell) this.dependents.get(i);
                        dep.state = 1;
                        if (!this.owner.dirtyCells.contains(dep)) {
                            this.owner.dirtyCells.addElement(dep);
                        }
                    }
                }
                List affected = this.owner.dependencies.getDependents(this.sheetId, this.row, this.column);
                if (affected != null) {
                    for (int i2 = 0; i2 < affected.size(); i2++) {
                        Cell dep2 = (Cell) affected.get(i2);
                        dep2.state = 1;
                        if (!this.owner.dirtyCells.contains(dep2)) {
                            this.owner.dirtyCells.addElement(dep2);
                        }
                    }
                }
            }
        }

        /**
         * BLANK and EMPTY give empty text and other errors give their message. Arrays follow the
         * same single-element rule as evaluateFormula. Dates use the pattern M/d/yyyy hh:mm:ss a,
         * and anything else goes through ValueConverter.toText.
         */
        public String getValueText() {
            if (this.value instanceof ErrorValue) {
                if (this.value == ErrorValue.BLANK || this.value == ErrorValue.EMPTY) {
                    return "";
                }
                return ((ErrorValue) this.value).getMessage();
            } else if (this.value instanceof ArrayValue) {
                ArrayValue arr = (ArrayValue) this.value;
                if (arr.size() > 1) {
                    return ErrorValue.MULTIPLE.getMessage();
                }
                Object[] values = arr.getValues(false);
                if (values.length <= 0) {
                    return "";
                }
                return values[0] == null ? "" : values[0].toString();
            } else if (this.value instanceof Date) {
                return new SimpleDateFormat("M/d/yyyy hh:mm:ss a").format(this.value).toString();
            } else {
                return ValueConverter.toText(this.value);
            }
        }

        public Object getValue() {
            // At state 1 the expression is evaluated at the cell's position, with the state set to
            // 2 during the call. If the cell is reached again while at state 2, it stores and
            // returns EMPTY. Plain cells, INVALID cells and up-to-date cells just return the
            // cached value.
            if (this.expression != null && this.state != 0 && this.expression != Expression.INVALID) {
                switch (this.state) {
                    case 1:
                        this.state = 2;
                        Object newValue = this.expression.evaluateAt(this.row, this.column, this.sheetId);
                        // A PENDING result sets the state back to 1 and is returned without being
                        // cached, so a later getValue evaluates the cell again.
                        if (newValue == Expression.PENDING) {
                            this.state = 1;
                            return newValue;
                        }
                        updateValue(newValue);
                        // Value-type codes sent to sheetContext: 3 for errors, 2 for booleans, 4
                        // for strings, and 1 for anything else, including numbers and dates.
                        if (newValue instanceof ErrorValue) {
                            this.owner.sheetContext.setValueType(this.sheetId, this.row, this.column, 3);
                        } else if (newValue instanceof Boolean) {
                            this.owner.sheetContext.setValueType(this.sheetId, this.row, this.column, 2);
                        } else if (newValue instanceof String) {
                            this.owner.sheetContext.setValueType(this.sheetId, this.row, this.column, 4);
                        } else {
                            this.owner.sheetContext.setValueType(this.sheetId, this.row, this.column, 1);
                        }
                        this.owner.sheetContext.setDisplayText(this.sheetId, this.row, this.column, getValueText());
                        this.state = 0;
                        break;
                    case 2:
                        updateValue(ErrorValue.EMPTY);
                        break;
                }
            }
            return this.value;
        }

        public boolean hasExpression() {
            return this.expression != null;
        }

        /**
         * Renders and caches the text with displayMode forced false. An INVALID expression is not
         * rendered, so the raw text that evaluateNow stored in cachedText is returned.
         */
        public String getText() {
            if (this.cachedText == null && this.expression != null && this.expression != Expression.INVALID) {
                boolean savedDisplay = this.owner.displayMode;
                this.owner.displayMode = false;
                this.cachedText = this.expression.toText(this.row, this.column, this.sheetId);
                this.owner.displayMode = savedDisplay;
            }
            return this.cachedText;
        }

        /**
         * Renders and caches the text with displayMode forced true. Unlike getText, it also
         * renders an INVALID expression when no display text is cached yet.
         */
        public String getDisplayText() {
            if (this.cachedDisplay == null && this.expression != null) {
                boolean savedDisplay = this.owner.displayMode;
                this.owner.displayMode = true;
                this.cachedDisplay = this.expression.toText(this.row, this.column, this.sheetId);
                this.owner.displayMode = savedDisplay;
            }
            return this.cachedDisplay;
        }

        /**
         * Parses any pending formula first, then chooses the display or plain form from the
         * engine's current displayMode.
         */
        public String getDisplay() {
            evaluateNow();
            if (this.owner.displayMode) {
                return getDisplayText();
            }
            return getText();
        }

        /**
         * Replaces the expression with a clone relocated to the cell's current position.
         * setExpression then sets the cell back to dirty. If cloning is not supported, the
         * expression is left as it is.
         */
        public void reevaluate() {
            if (this.expression != null) {
                try {
                    Expression cloned = (Expression) this.expression.clone();
                    Expression relocated = cloned.relocate(this.row, this.column, this.sheetId);
                    setExpression(relocated);
                } catch (CloneNotSupportedException e) {
                }
            }
        }

        /**
         * Parses pendingFormula at the cell's position. If cachedText is non-empty, displayMode is
         * false during the parse. Otherwise it is true when cachedDisplay is non-empty, and left
         * unchanged when neither is set. After a successful parse, the pending text and both
         * caches are cleared. An INVALID result keeps the text in pendingFormula and cachedText,
         * so the next call parses it again and getText still shows it.
         */
        void evaluateNow() {
            if (this.pendingFormula != null && this.pendingFormula.length() > 0) {
                boolean originalDisplay = this.owner.displayMode;
                if (this.cachedText != null && this.cachedText.length() > 0) {
                    this.owner.displayMode = false;
                } else if (this.cachedDisplay != null && this.cachedDisplay.length() > 0) {
                    this.owner.displayMode = true;
                }
                Expression expr = null;
                try {
                    expr = this.owner.parser.parse(this.row, this.column, this.pendingFormula);
                    if (expr == Expression.INVALID) {
                        this.owner.errorLog.getLogger().log(508, "Invalid formula: " + this.pendingFormula);
                    }
                } catch (FormulaException ex) {
                    // Parse exceptions escape as SpreadsheetException unless throwOnError is true, in
                    // which case they are only logged and expr stays null.
                    if (!this.owner.throwOnError) {
                        throw new SpreadsheetException(508, ex.getMessage());
                    }
                    this.owner.errorLog.getLogger().log(ex.getCode(), ex.getMessage());
                }
                this.owner.displayMode = originalDisplay;
                // The text is saved first because setExpression clears pendingFormula.
                String text = this.pendingFormula;
                setExpression(expr);
                if (expr != Expression.INVALID) {
                    this.pendingFormula = null;
                    this.cachedText = null;
                    this.cachedDisplay = null;
                } else {
                    this.pendingFormula = text;
                    this.cachedText = text;
                }
            }
        }

        /**
         * Parses any pending text first, so a cell holding unparsed formula text returns its
         * parsed expression and not null.
         */
        public Expression getExpression() {
            evaluateNow();
            return this.expression;
        }

        /**
         * Removes the cell from volatileCells, the graph and the old expression's dependents
         * before attaching it to the new expression. It also clears the text caches and
         * pendingFormula. A valid expression sets state 1 and queues the cell once in dirtyCells,
         * and a volatile FormulaRoot also adds the cell to volatileCells. Null or INVALID leaves
         * the state as it was.
         */
        public void setExpression(Expression expr) {
            this.owner.volatileCells.removeElement(this);
            this.owner.dependencies.unregister(this);
            if (this.expression != null) {
                this.expression.removeDependent(this);
            }
            this.expression = expr;
            if (this.expression != null) {
                this.expression.addDependent(this);
            }
            this.cachedText = null;
            this.cachedDisplay = null;
            this.pendingFormula = null;
            if (this.expression != null && this.expression != Expression.INVALID) {
                this.state = 1;
                if (!this.owner.dirtyCells.contains(this)) {
                    this.owner.dirtyCells.addElement(this);
                }
                if ((this.expression instanceof FormulaRoot) && ((FormulaRoot) this.expression).isVolatile()) {
                    this.owner.volatileCells.add(this);
                }
            }
        }

        /**
         * Only removes the cell from its expression's dependents; the expression field stays set.
         */
        public void unlink() {
            if (this.expression != null) {
                this.expression.removeDependent(this);
            }
        }

        /**
         * Clears any stored value first. Text equal to the cell's cached text, display text or
         * pending text returns early, and so does null when there is no expression; in those cases
         * calculated is not reset. Otherwise the text becomes pending, and the next recalcCells
         * parses it.
         */
        public void setFormula(String formula) {
            if (this.value != null) {
                updateValue(null);
            }
            if ((formula == null && this.expression == null) || (formula != null && (formula.equals(this.cachedText) || formula.equals(this.cachedDisplay) || formula.equals(this.pendingFormula)))) {
                return;
            }
            this.pendingFormula = formula;
            this.owner.calculated = false;
            this.owner.fullyCalculated = false;
        }

        public void setCachedText(String text) {
            this.pendingFormula = text;
            this.cachedText = text;
            this.owner.calculated = false;
            this.owner.fullyCalculated = false;
        }
    }

    /**
     * Holds one sheet's cells in a map keyed by toKey(row, col). The methods that move cells build
     * a new map, because a cell's key changes when the cell moves.
     */
    public class Sheet {
        public int sheetId = -1;
        public StringMap<Long, Cell> cells;
        public SheetEngine owner;

        public Sheet(int id, SheetEngine engine) {
            this.sheetId = id;
            this.cells = new StringMap();
            this.owner = engine;
        }

        // Packs row and column into a single map key.
        public long toKey(int row, int col) {
            // The row goes in the high 32 bits and the column in the low 32. For example, row 2,
            // column 3 gives 8589934595.
            return (((long) row) << 32) | ((long) col);
        }

        /**
         * Removes the cell when it is present and reports whether it was; setCellValue uses it to
         * drop a cell.
         */
        public boolean hasCell(int row, int col) {
            long key = toKey(row, col);
            if (this.cells.containsKey(Long.valueOf(key))) {
                this.cells.remove(Long.valueOf(key));
                return true;
            }
            return false;
        }

        /**
         * With createIfMissing false, a missing cell gives null and nothing is added to the map.
         */
        public Cell getCell(int row, int col, boolean createIfMissing) {
            Cell pt = null;
            long key = toKey(row, col);
            if (this.cells.containsKey(Long.valueOf(key))) {
                return this.cells.get(Long.valueOf(key));
            }
            if (createIfMissing) {
                pt = new Cell(this.sheetId, row, col, this.owner);
                this.cells.put(Long.valueOf(key), pt);
            }
            return pt;
        }

        /**
         * getExpression parses any pending formulas while collecting. INVALID expressions are
         * included here.
         */
        public void collectByRow(int row, Vector exprList, Vector colList) {
            Iterator iter = this.cells.values().iterator();
            while (iter.hasNext()) {
                Cell pt = (Cell) iter.next();
                if (pt.row == row) {
                    Expression expr = pt.getExpression();
                    if (expr != null) {
                        exprList.addElement(expr);
                        colList.addElement(Integer.valueOf(pt.column));
                    }
                }
            }
        }

        /**
         * Unlike collectByRow, INVALID expressions are left out.
         */
        public void collectByColumn(int col, Vector exprList, Vector rowList) {
            Iterator iter = this.cells.values().iterator();
            while (iter.hasNext()) {
                Cell pt = (Cell) iter.next();
                if (pt.column == col) {
                    Expression expr = pt.getExpression();
                    if (expr != null && expr != Expression.INVALID) {
                        exprList.addElement(expr);
                        rowList.addElement(Integer.valueOf(pt.row));
                    }
                }
            }
        }

        /**
         * Cells in columns [startCol, startCol + count) are removed from the map, dirtyCells,
         * volatileCells and the graph. Cells at or beyond startCol + count move left by count and
         * are rekeyed. With startCol 2 and count 3, columns 2 to 4 are dropped and column 5
         * becomes 2.
         */
        public void deleteColumns(int startCol, int count) {
            StringMap<Long, Cell> newCells = new StringMap();
            Iterator iter = this.cells.values().iterator();
            while (iter.hasNext()) {
                Cell pt = (Cell) iter.next();
                if (pt.column >= startCol && pt.column < startCol + count) {
                    this.owner.dirtyCells.removeElement(pt);
                    this.owner.volatileCells.removeElement(pt);
                    this.owner.dependencies.unregister(pt);
                } else {
                    pt.shiftColumn(startCol, -count);
                    newCells.put(Long.valueOf(toKey(pt.row, pt.column)), pt);
                }
            }
            this.cells = newCells;
        }

        /**
         * Moves every cell at or to the right of startCol by count, and rebuilds the map for all
         * cells. With startCol 2 and count 3, column 2 becomes 5 and column 1 stays where it is.
         */
        public void shiftColumns(int startCol, int count) {
            StringMap<Long, Cell> newCells = new StringMap();
            Iterator iter = this.cells.values().iterator();
            while (iter.hasNext()) {
                Cell pt = (Cell) iter.next();
                pt.shiftColumn(startCol, count);
                newCells.put(Long.valueOf(toKey(pt.row, pt.column)), pt);
            }
            this.cells = newCells;
        }

        /**
         * Same as deleteColumns, applied to rows: rows [startRow, startRow + count) are dropped,
         * and later rows move up by count.
         */
        public void deleteRows(int startRow, int count) {
            StringMap<Long, Cell> newCells = new StringMap();
            Iterator iter = this.cells.values().iterator();
            while (iter.hasNext()) {
                Cell pt = (Cell) iter.next();
                if (pt.row >= startRow && pt.row < startRow + count) {
                    this.owner.dirtyCells.removeElement(pt);
                    this.owner.volatileCells.removeElement(pt);
                    this.owner.dependencies.unregister(pt);
                } else {
                    pt.shiftRow(startRow, -count);
                    newCells.put(Long.valueOf(toKey(pt.row, pt.column)), pt);
                }
            }
            this.cells = newCells;
        }

        /**
         * Same as shiftColumns, applied to rows.
         */
        public void shiftRows(int startRow, int count) {
            StringMap<Long, Cell> newCells = new StringMap();
            Iterator iter = this.cells.values().iterator();
            while (iter.hasNext()) {
                Cell pt = (Cell) iter.next();
                pt.shiftRow(startRow, count);
                newCells.put(Long.valueOf(toKey(pt.row, pt.column)), pt);
            }
            this.cells = newCells;
        }
    }
}
