package TorteBex;

/**
 * The type of a column a ResultSetHandler is given.
 */
enum ColumnType {
}
