package TorteBex;

/**
 * Every create call returns a new QueryFormulaProvider.
 */
class ProviderFactory extends FunctionProviderFactory {
   @Override
   public FunctionProvider create() {
      return new QueryFormulaProvider();
   }
}
