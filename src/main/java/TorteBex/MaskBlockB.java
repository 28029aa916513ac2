package TorteBex;

/**
 * The optional block [1] of a RecordPipeline, taken as it comes.
 */
class MaskBlockB extends RecordBase {
}
