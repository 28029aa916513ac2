package TorteBex;

/**
 * This class performs parsing of command line arguments
 */

class CommandLineParser {

  // Contains command line parameters
  private CommandLine result;

  // Contains definitions of named items
  private OptionDefinitions definitions;


  /**
   * Parses command line options
   *
   * @param definitions list of named items to use for parsing
   * @param args        arguments to parse
   * @return command line parameters instance containing all named items of input
   * @throws EncodingException on invalid command line arguments or parameters
   */

  public CommandLine parse ( OptionDefinitions definitions, String[] args ) throws EncodingException {

    // Items are reset on every call, so values from an earlier parse do not carry over.
    for ( CommandLineOption item : definitions.getItems() )
      item.reset();

    this.definitions = definitions;
    result = new CommandLine();

    if ( args == null )
      args = new String[0];

    for ( int i = 0; i < args.length; i++ ) {
      String token = args[i];

      // If it's a named item
      if ( token.startsWith("--") || token.startsWith("-") ) {

        String name = token;

        // If it's not in definitions
        if ( !definitions.containsName(name) ) {
          throw new EncodingException("CommandLineParser",
            NameUtils.format(Messages.UNKNOWN_OPTION, new String[] { name }));
        }

        // If it's found
        CommandLineOption item = this.definitions.findByName(name);

        // If it requires parameter

        if ( item.requiresValue() ) {
          String value = null;
          if ( i < args.length - 1 )
            value = args[i + 1];

          // Next argument is a parameter unless it is a known option
          boolean needParameter = value != null
            && (!value.startsWith("--") && !value.startsWith("-") || !definitions.containsName(value));

          // If next argument is a parameter
          if ( needParameter ) {
            item.setValue(StringUtils.normalize(value));
            // The value is consumed so the loop does not read it again as a token.
            i++;
          }
          else if ( !item.isValueOptional() ) // If parameter needed, but not found
            throw new EncodingException("CommandLineParser",
              NameUtils.format(Messages.MISSING_VALUE, new String[] { name }));
        }

        // An option given more than once is added once for each occurrence.
        result.add(item);
      }
    }

    return result;
  }

}
