/*
 * Computes a Soundex-style code: the first character of the upper-cased input followed by digits
 * for later consonants, cut at four characters and padded with zeros to four.
 */
package TorteBex;

/**
 * The scalar function SOUNDEX: returns the four-character Soundex code, based on how the string sounds when spoken.
 */
public class SoundexFunction extends ScalarFunction	implements Describable
{
    public String getDescription() {
        return "<rsb:info title='SOUNDEX(character_expression)' desc='Returns the four-character Soundex code, based on how the string sounds when spoken.'><ns prefix=SqlString         name=http://www.vendor.example/formatters/string /><input name='character_expression' desc='The alphanumeric expression of character data.' req=true /><output desc='The four-character Soundex code.'/></rsb:info>";
    }

    @Override
    public String evaluate(String[] args) throws EncodingException {
      // Exactly one argument is required; any other count throws the exception built by
      // ErrorFactory.
      if (args.length != 1) {
        throw ErrorFactory.create(NameUtils.nameOf(this), 
            "You must set one parameter.", new Object[0]);
      }
      if (args[0] == null || args[0].length() == 0) {
        return "0000";
      }
      // Upper-casing writes back into the caller's args array.
      args[0] = args[0].toUpperCase();
      String result = "" + args[0].charAt(0);
      // Stops once four characters exist. Vowels, H, W, Y and non-letters add nothing, and
      // repeated codes are not merged: "BOBBY" gives B, then 1 for each of the two later B's, so
      // "B11", padded to "B110".
      for (int i = 1; (i < args[0].length()) && (result.length() < 4); i++)
        switch (args[0].charAt(i)) {
        
        case 'B':
        case 'F':
        case 'P':
        case 'V':
          result = result + '1';
          break;
        
        case 'C':
        case 'G':
        case 'J':
        case 'K':
        case 'Q':
        case 'S':
        case 'X':
        case 'Z':
          result = result + '2';
          break;
        
        case 'D':
        case 'T':
          result = result + '3';
          break;
        
        case 'L':
          result = result + '4';
          break;
        
        case 'M':
        case 'N':
          result = result + '5';
          break;
        
        case 'R':
          result = result + '6';
        }
      
      // Short results are padded, e.g. "A" becomes "A000".
      while (result.length() < 4) {
        result = result + '0';
      }
      return result;
    }
}
