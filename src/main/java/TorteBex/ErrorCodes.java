package TorteBex;

/**
 * Error codes of the formula engine.
 */
class ErrorCodes {
    static final int CALCULATION = 508;
    static final int NAME_EXISTS = 509;
}
