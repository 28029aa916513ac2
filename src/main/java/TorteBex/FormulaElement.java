package TorteBex;

/**
 * Base of the worksheet functions and operators: a name and flags.
 */
abstract class FormulaElement {
    /**
     * By default the name is the function name, which is null unless a subclass overrides it.
     */
    public String getName() {
        return getFunctionName();
    }

    public String getFunctionName() {
        return null;
    }

    public int getFlags() {
        return 0;
    }

    public boolean isVolatile() {
        return false;
    }
}
