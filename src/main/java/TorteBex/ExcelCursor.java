package TorteBex;

/**
 * The reader of a vertical layout (header location Top or None) when no workbook is open for
 * the connection: a RowCursor over a workbook of its own.
 */
class ExcelCursor extends RowCursor {
	ExcelCursor(OperationContext props, String handle) {
		super(props, handle);
	}
}
