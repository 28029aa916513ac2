/*
 * Implements ISLOGICAL with exactly one argument, returning true only for a Boolean argument;
 * date1904 is ignored.
 */
package TorteBex;

class IsLogicalFunction extends BaseFunction
{
    @Override
    public String getName() {
        return "ISLOGICAL";
    }
    
    @Override
    public Object evaluate(final Object[] params, final boolean date1904) {
        return new Boolean(params[0] instanceof Boolean);
    }
    
    @Override
    public int getMinArgs() {
        return 1;
    }
    
    @Override
    public int getMaxArgs() {
        return 1;
    }
}
