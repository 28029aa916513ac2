package TorteBex;

/**
 * A reader that yields records one at a time.
 */
interface ResultSetLike {
}
