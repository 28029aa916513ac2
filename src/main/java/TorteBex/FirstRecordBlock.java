package TorteBex;

/**
 * The first block of a RecordPipeline, taken as it comes.
 */
class FirstRecordBlock extends RecordBase {
}
