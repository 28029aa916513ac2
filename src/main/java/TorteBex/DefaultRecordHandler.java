/*
 * Empty abstract base for RecordHandler implementations; it adds no members of its own.
 */
package TorteBex;

abstract class DefaultRecordHandler implements RecordHandler {
}
