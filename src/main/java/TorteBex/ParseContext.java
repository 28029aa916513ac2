package TorteBex;

/**
 * The context a sheet reader runs in.
 */
class ParseContext {
}
