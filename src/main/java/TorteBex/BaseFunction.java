/*
 * Base for formula functions: subclasses supply argument bounds and evaluate. By default a
 * function accepts no argument count, reports no flags, is pure, and is neither volatile nor
 * context-sensitive.
 */
package TorteBex;

abstract class BaseFunction extends FormulaElement {
   public abstract int getMinArgs();

   public abstract int getMaxArgs();

   public boolean acceptsArgCount(int count) {
      return false;
   }

   @Override
   public int getFlags() {
      return 0;
   }

   public abstract Object evaluate(Object[] args, boolean date1904);

   /**
    * Context-free functions throw here, so only a subclass that overrides this can evaluate with a
    * row and column.
    */
   public Object evaluateInContext(Object[] args, int row, int col) {
      throw new FormulaException("The method cannot work with context free functions.");
   }

   public boolean isVolatile() {
      return false;
   }

   public boolean isContextSensitive() {
      return false;
   }

   public boolean isPure() {
      return true;
   }
}
