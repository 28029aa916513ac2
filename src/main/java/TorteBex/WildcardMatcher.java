package TorteBex;

/**
 * This class is used for matching strings with wildcard.
 */

public class WildcardMatcher {

  /**
   * Negation sign
   */

  static char NEGATE_CHAR = '^';


  /**
   * Range starter sign
   */

  static char OPEN_CHAR = '<';


  /**
   * Range finalizator sign
   */

  static char CLOSE_CHAR = '>';


  /**
   * Verifies that string input matches the fmt without case sensitivity.
   *
   * @param input String to compare with
   * @param fmt   filter
   * @return <code>true</code> if fmt matches with input
   */

  public static boolean matchesIgnoreCase ( String input, String fmt ) {
    // Both strings are lower-cased with the default locale before matching.
    return matchesWildcard(input.toLowerCase(), fmt.toLowerCase());
  }


  /**
   * Verifies that string input matches the fmt.
   *
   * @param input String to compare with
   * @param fmt   filter
   * @return <code>true</code> if fmt matches with input
   */

  public static boolean matchesWildcard ( String input, String fmt ) {
    // Syntax: * matches any run of characters, ? matches exactly one, and <...> matches one
    // character from a set. Ranges like <a-z> are accepted in either order. The negate character
    // is not checked by this method.
    int fpos = 0;
    int dpos = 0;

    scan:
    while ( fmt.length() != fpos ) {
      if ( input.length() == dpos && fmt.charAt(fpos) != '*' )
        return false;

      // Set multiselection ('*')
      if ( fmt.charAt(fpos) == '*' ) {
        fpos++;

        if ( fmt.length() == fpos )
          return true;

        // Each suffix of the input is tried recursively against the rest of the pattern, so many
        // stars can take time that grows quickly with input length.
        while ( !matchesWildcard(
          input.substring(dpos),
          fmt.substring(fpos)
        ) ) {
          if ( input.length() == dpos )
            return false;

          dpos++;
        }
        return true;
      }

      // Any character
      else if ( fmt.charAt(fpos) == '?' ) {
        fpos++;
        dpos++;
      }

      // Any [range]
      else if ( fmt.charAt(fpos) == OPEN_CHAR ) {
        fpos++;

        // A range without a closing '>' ends at the end of the pattern.
        while ( fmt.length() != fpos && fmt.charAt(fpos) != CLOSE_CHAR ) {

          // Check if there is equality
          if ( fmt.charAt(fpos) == input.charAt(dpos) ) {
            // On a match the rest of the set is skipped up to '>' and matching moves on past it.
            while ( fmt.length() == fpos || fmt.charAt(fpos) != CLOSE_CHAR ) {
              if ( fmt.length() == fpos ) {
                fpos--;
                break;
              }

              fpos++;
            }
            fpos++;
            dpos++;
            continue scan;
          }

          // If current char isn't equal to the correct char, it checks next char for range in...
          else if ( fmt.length() > (fpos + 1) && fmt.charAt(fpos + 1) == '-' ) {

            // If range is open, return false
            if ( fmt.length() > (fpos + 2) ) {
              char pre = fmt.charAt(fpos + 2);
              // A range matches in either direction. For example, <z-a> matches 'c' just as <a-z>
              // does.
              boolean b1 = (fmt.charAt(fpos) <= input.charAt(dpos)) && (pre >= input.charAt(dpos));
              boolean b2 = (fmt.charAt(fpos) >= input.charAt(dpos)) && (pre <= input.charAt(dpos));
              if ( b1 || b2 ) {
                while ( fmt.length() == fpos || fmt.charAt(fpos) != CLOSE_CHAR ) {
                  if ( fmt.length() == fpos ) {
                    fpos--;
                    break;
                  }

                  fpos++;
                }
                fpos++;
                dpos++;
                continue scan;
              }

              // Together with the fpos++ below, this steps over a failed "x-y" range; for example,
              // "a-c" moves ahead three characters.
              fpos += 2;
            }
            else
              return false;
          }

          fpos++;
        }

        // No character of the range matched
        return false;
      }

      // Parse text
      else {
        if ( fmt.charAt(fpos) == input.charAt(dpos) ) {
          fpos++;
          dpos++;
        }

        // If characters differ, the strings don't match
        else
          return false;
      }
    }

    // If line length is equal, it returns 'true'
    if ( input.length() == dpos )
      return true;

    return false;
  }

}
