/*
 * Declares a package-private subclass of ByteArrayField that adds no members of its own.
 */
package TorteBex;

class CellRecord extends ByteArrayField {
}
