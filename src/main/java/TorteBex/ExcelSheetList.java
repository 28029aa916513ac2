package TorteBex;

/**
 * GetTables: one row per worksheet (sheet=name), then the workbook's defined names when
 * includecustomnames is true; TableName, when given, keeps only the table of that name.
 */
public class ExcelSheetList extends ExcelConnector implements ExcelAction {
	public String describe() {
		return "<rsb:info desc='Lists the worksheets of an Excel workbook.'>" + VERSION_PARAM_DOC + FILE_PARAM_DOC
				+ "<input name=handle desc='The handle for the Excel file.' />"
				+ "<input name=TableName desc='The name of the one sheet to list.' />"
				+ "<input name=includecustomnames desc='If true, the defined names are listed too.' default='false' />"
				+ "<output name=sheet desc='The name of the sheet.' /></rsb:info>";
	}

	public void query(Parameters params) throws ExcelCheckedException {
		if (!isVersionSupported(params)) {
			throw ExcelErrors.create("QueryException", "This Excel file version is not supported.");
		}
		Workbook workbook = openWorkbook(params, getHandle(params), true,
				NameUtils.toBoolean(params.get("CloseFile"), false));
		String only = params.get("TableName");
		for (int i = 0; i < workbook.getSheetCount(); i++) {
			workbook.selectSheet(i);
			push(params, workbook.getSheetName(), only);
		}
		if (NameUtils.toBoolean(params.get("includecustomnames"), false)) {
			java.util.Vector names = new java.util.Vector();
			workbook.getSheetEngine().listNamedRanges(names, new java.util.Vector());
			for (Object name : names) {
				push(params, (String) name, only);
			}
		}
	}

	private static void push(Parameters params, String name, String only) {
		if (NameUtils.isNullOrEmpty(only) || only.equalsIgnoreCase(name)) {
			params.setOutput("sheet", name);
			params.pushRow();
		}
	}
}
