package TorteBex;

/**
 * The optional block [0] of a RecordPipeline, taken as it comes.
 */
class MaskBlockA extends RecordBase {
}
