package TorteBex;

/**
 * Holds the DataType name that RowSheet imports; inside the readers ExcelConnector.DataType is
 * the one in force.
 */
class ResultRow {
	/**
	 * Has no constants, so no value of this type can exist.
	 */
	enum DataType {
	}
}
