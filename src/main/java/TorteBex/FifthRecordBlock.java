package TorteBex;

/**
 * The fifth block of a RecordPipeline, taken as it comes.
 */
class FifthRecordBlock extends RecordBase {
}
