package TorteBex;

/**
 * Every create call returns a new FormulaFunction.
 */
class ProviderFactory extends FunctionProviderFactory {
   @Override
   public FunctionProvider create() {
      return new FormulaFunction();
   }
}
