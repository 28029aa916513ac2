package TorteBex;

/**
 * A Sheet over an in-memory Workbook: the one cached for the connection's handle, else a new one
 * opened from the file. The sheet named by the sheet input is selected.
 */
abstract class AbstractSheetReader extends Sheet {
	protected Workbook sheetReader;
	protected Conversions target;
	protected Conversions range = new Conversions();

	AbstractSheetReader(ConnectionProps props, String handle) {
		super(props, handle);
		sheetReader = getWorkbook(props, handle, false, false);
		if (sheetReader == null) {
			sheetReader = createWorkbook(props);
		}
		rangeText = resolveSheet(props.getProperty("sheet"), sheetReader);
		// the workbook's date1904 flag, which the engine keeps as recalcOnLoad
		hasHeader = sheetReader.getSheetEngine().recalcOnLoad;
	}

	@Override
	protected CellBounds dimension() {
		return target;
	}

	@Override
	protected void setRegion(int firstRow, int firstCol, int lastRow, int lastCol) {
		super.setRegion(firstRow, firstCol, lastRow, lastCol);
		range.setAll(firstRow, firstCol, lastRow, lastCol);
	}

	@Override
	public void refresh() {
		sheetReader.selectSheet(sheetIndex());
		super.refresh();
	}

	/** The index of this reader's sheet, which a shared workbook may have moved away from. */
	private int sheetIndex() {
		for (int i = 0; i < sheetReader.getSheetCount(); i++) {
			sheetReader.selectSheet(i);
			if (sheetReader.getSheetName().equalsIgnoreCase(name)) {
				return i;
			}
		}
		return 0;
	}

	DataType getCellType(Workbook workbook) {
		return getDataType(workbook);
	}
}
