package TorteBex;

/**
 * Declares no methods of its own, so implementing it adds no obligations.
 */
interface WorkbookHandler {
}
