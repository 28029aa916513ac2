package TorteBex;

/**
 * A formula parse or calculation error; code 508 unless given.
 */
public class FormulaException extends RuntimeException {
    private final int code;

    public FormulaException(String message) {
        // Without an explicit code, ErrorCodes.CALCULATION is used.
        this(ErrorCodes.CALCULATION, message);
    }

    public FormulaException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
