package TorteBex;

/**
 * Asks a CommandRunner for the columns of the table named by the input's query:table.
 */
public class ColumnListCommand {
}
