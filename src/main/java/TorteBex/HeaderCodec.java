package TorteBex;

/**
 * The first stage of a TripleStageCodec, taken as it comes.
 */
class HeaderCodec extends RecordBase {
}
