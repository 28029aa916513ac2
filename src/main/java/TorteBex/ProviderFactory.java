package TorteBex;

/**
 * Every create call returns a new QueryFormulaProvider.
 */
class ProviderFactory extends FormulaProviderFactory {
   @Override
   public FormulaProvider create() {
      return new QueryFormulaProvider();
   }
}
