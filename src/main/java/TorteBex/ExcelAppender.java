/*
 * Appends one record to a worksheet. It checks the version and sheet parameters, opens the
 * workbook and resolves the sheet, and then picks a position. The position comes from an explicit
 * one-based RowId, or else from one past the last row or column of the used range within the
 * sheet's bounds. The header location decides whether a row or a column is inserted at that
 * position. The cells are then written there through the inherited writeCells.
 */
package TorteBex;

public class ExcelAppender extends ExcelConnector implements ExcelOperation {
	public String getInfo() {
		return "<rsb:info desc='Append a record to an Excel sheet.'><input name=version desc='The version of Excel you are using.' default='AUTO' values='AUTO,95,97-2003,2007' /><input name=file desc='The path to the Excel workbook.'/><input name=sheet desc='The name of the Excel worksheet.' required='true' /><input name=handle          desc='The handle for the Excel file.' /><input name=headerlocation  desc='Location of the column headers.' default='NONE'/><input name=RowId           desc='The index of the row appended to the document.' default=''/><input name=cell#           desc='The cells you want to update.' required='true'/><input name=value#          desc='The values you want to set to the range.' default='' required='true'/><input name=dataType#       desc='The data types you want to set to the range.' /><input name=allowformula    desc='If true, the cell value that starts with an equals sign (=) will be treated as formula.' default='true'/><input name=recalculate     desc='If true, the cell formulas that depend on the changed cells will be recalculated. If not, they will be calculated on the first opening in Excel.' default='true'/><input name=ignorecalcerror desc='If IgnoreCalcError is set to True any errors that occur due to formula calculation will be ignored. If this happens the formula result may be unreliable but other data will be accurate.' default='false' /><input name=logfile         desc='The log file used to log any errors that occurred during the calculation.' default='' /><input name=CloseFile       desc='Indicates whether to close the file now or wait until the connection is closed.' /><output name=sheet          desc='The name of the Excel worksheet updated.'/><output name=RowId          desc='The index of the row appended to the document'/></rsb:info>";
	}

	public void append(Parameters params)
			throws ExcelCheckedException {
		// Unsupported versions are rejected before any file is opened.
		if (!ExcelConnector.isVersionSupported(params))
			throw ExcelErrors.create(
					"AppendException",
					"This Excel file version is not supported.");

		String sheet = params.get("sheet");
		if (StringUtils.isNullOrEmpty(sheet))
			throw ExcelErrors.create(
					"AppendException", "You must specify a sheet");

		// CloseFile defaults to false when it is missing or can't be parsed.
		Workbook workbook = this.openWorkbook(params, this.getFileName(params), true,
				StringUtils.toBoolean(params.get("CloseFile"), false));

		// The resolved name replaces the given one for the bounds lookup and the write below.
		sheet = this.resolveSheet(sheet, workbook);

		// The workbook is refreshed before getUsedRange is read below.
		workbook.refresh();

		// Stays 0 when a header location matches none of the cases below.
		int position = 0;

		String rowId = params.get("RowId");
		HeaderLocation loc = this.parseHeaderLocation(params
				.get("headerlocation"));

		if (!StringUtils.isNullOrEmpty(rowId)) {
			// RowId is one-based, so RowId 5 gives position 4.
			position = StringUtils.toInt(rowId) - 1;

			// RowId 0 or any negative RowId gives a position below zero and is rejected.
			if (position < 0) {
				throw ExcelErrors.create(
						"AppendException",
						"The RowId [{0}] is invalid.", rowId);
			}

			// Top and None insert a row. Left and NoneVertical insert a column. Any other location
			// inserts nothing, but cells are still written at position.
			switch (loc) {
			case Top:
			case None:
				workbook.insertRows(position, 1);
				break;

			case Left:
			case NoneVertical:
				workbook.insertColumns(position, 1);
			}
		} else {
			// Without a RowId, the record goes just past the data that lies both inside the
			// sheet's bounds and inside the used range.
			CellBounds sheetBounds = CellBounds.parse(sheet);
			CellBounds actBounds = CellBounds.parse(workbook.getUsedRange());
			CellBounds intersection = this.intersect(sheetBounds,actBounds);

			switch (loc) {
			case Top:
			case None:
				// One past the last used row, so if the used rows end at lastRow 9 the new row
				// goes in at 10.
				position = intersection.lastRow + 1;
				workbook.insertRows(position, 1);
				break;

			case Left:
			case NoneVertical:
				// One past the last used column, so columns are appended in the same way as rows.
				position = intersection.lastColumn + 1;
				workbook.insertColumns(position, 1);
			}
		}

		// Cells are written at the position whether or not a row or column was inserted.
		this.writeCells(workbook, params, sheet, position);
	}
}
