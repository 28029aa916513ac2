package TorteBex;

/**
 * The third block of a RecordPipeline, taken as it comes.
 */
class ThirdRecordBlock extends RecordBase {
}
