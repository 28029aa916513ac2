package TorteBex;

/**
 * A Sheet read from the in-memory Workbook its name was resolved in.
 */
abstract class AbstractSheetReader extends Sheet {
	protected Workbook workbook;
	protected RangeBounds target;
	protected RangeBounds range = new RangeBounds();

	AbstractSheetReader(OperationContext props, String handle) {
		super(props, handle);
		workbook = book;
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
		// When no name matches, the search has left the last sheet selected; this selects the
		// returned index instead, which is 0 in that case.
		workbook.selectSheet(sheetIndex());
		super.refresh();
	}

	/** The index of this reader's sheet, which a shared workbook may have moved away from. */
	private int sheetIndex() {
		for (int i = 0; i < workbook.getSheetCount(); i++) {
			workbook.selectSheet(i);
			// Sheet names are matched without regard to case.
			if (workbook.getSheetName().equalsIgnoreCase(name)) {
				return i;
			}
		}
		// A name found nowhere falls back to the first sheet.
		return 0;
	}

	DataType getCellType(Workbook workbook) {
		return getDataType(workbook);
	}
}
