package TorteBex;

/**
 * The root of the handler classes; it holds nothing of its own, and HandlerImpl is its plain form.
 */
abstract class AbstractHandler {
}
