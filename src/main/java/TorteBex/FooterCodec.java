package TorteBex;

/**
 * The last stage of a TripleStageCodec, taken as it comes.
 */
class FooterCodec extends RecordBase {
}
