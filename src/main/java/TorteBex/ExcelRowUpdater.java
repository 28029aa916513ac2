package TorteBex;

/**
 * UpdateRow: writes the given cells into the record with that RowId.
 */
public class ExcelRowUpdater extends ExcelConnector implements ConnectorAction {
	public String getInfo() {
		return "<rsb:info desc='Update a record of an Excel sheet.'>" + VERSION_PARAM_DOC + FILE_PARAM_DOC + SHEET_PARAM_DOC
				+ "<input name=handle desc='The handle for the Excel file.' />"
				+ "<input name=headerlocation desc='Location of the column headers.' default='NONE'/>"
				+ "<input name=RowId desc='The index of the row to update. Starts from 1.' required='true'/>"
				+ "<input name=cell# desc='The cells you want to update.' required='true'/>"
				+ "<input name=value# desc='The values you want to set to the range.' default='' required='true'/>"
				+ "<input name=dataType# desc='The data types you want to set to the range.' />"
				+ "<input name=allowformula desc='If true, the cell value that starts with an equals sign (=) will be treated as formula.' default='true'/>"
				+ "<input name=recalculate desc='If true, the cell formulas that depend on the changed cells will be recalculated.' default='true'/>"
				+ "<input name=CloseFile desc='Indicates whether to close the file now or wait until the connection is closed.' />"
				+ "<output name=sheet desc='The name of the Excel worksheet updated.'/>"
				+ "<output name=RowId desc='The index of the row updated.'/></rsb:info>";
	}

	public void execute(OperationContext props) throws ExcelCheckedException {
		if (!isVersionSupported(props)) {
			throw ExcelErrors.create("UpdateException", "This Excel file version is not supported.");
		}
		String sheet = props.get("sheet");
		if (NameUtils.isNullOrEmpty(sheet)) {
			throw ExcelErrors.create("UpdateException", "You must specify a sheet");
		}
		int row = NameUtils.toInt(props.get("RowId"), 0) - 1;
		if (row < 0) {
			throw ExcelErrors.create("UpdateException", "The RowId [{0}] is invalid.", props.get("RowId"));
		}
		Workbook workbook = openWorkbook(props, getFileName(props), true, NameUtils.toBoolean(props.get("CloseFile"), false));
		String range = resolveSheet(sheet, workbook);
		writeCells(workbook, props, range, row);
	}
}
