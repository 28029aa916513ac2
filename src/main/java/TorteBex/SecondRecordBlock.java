package TorteBex;

/**
 * The second block of a RecordPipeline, taken as it comes.
 */
class SecondRecordBlock extends RecordBase {
}
