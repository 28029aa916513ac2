package TorteBex;

/**
 * The fourth block of a RecordPipeline, taken as it comes.
 */
class FourthRecordBlock extends RecordBase {
}
