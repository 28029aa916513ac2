package TorteBex;

/**
 * A Sheet read from the in-memory Workbook its name was resolved in.
 */
abstract class AbstractSheetReader extends Sheet {
	protected Workbook sheetReader;
	protected Conversions target;
	protected Conversions range = new Conversions();

	AbstractSheetReader(OperationContext props, String handle) {
		super(props, handle);
		sheetReader = book;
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
