package TorteBex;

/**
 * Uses RecordHandler's behaviour unchanged.
 */
class DefaultRecordHandler extends RecordHandler {
}
