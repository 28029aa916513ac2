/*
 * Turns a path value into its directory name: empty or null input gives empty text,
 * NameUtils.getDirectoryName is tried first, and if it throws, the text before the last separator
 * is used instead.
 */
package TorteBex;

/**
 * <blockquote><kbd>rsb:attr</kbd></blockquote>
 * Gets the directory name of the path.
 */


public class DirNameFormatter extends BaseFormatter implements Formatter {

  public String describe () {
    return new StringBuilder(
      "<rsb:info title='[rss:attr | ").append(NameUtils.getName(this)).append("()]'").
      append(" desc='Returns the directory name from the path represented by the attribute value.'>").
      append(FormatterNamespaces.PATH_NS).
      append("<output desc='The directory name.'/>").
      append("</rsb:info>").
      toString();
  }


  @Override
  public String format ( String value, String[] args ) throws EncodingException {
    if ( NameUtils.isNullOrEmpty(value) )
    {
			return "";
		}
		try
		{
			return NameUtils.getDirectoryName(value);
		}
		catch (Exception e)
		{
			// Either separator counts, so "a/b\c.txt" gives pos 3 and result "a/b"; with no
			// separator pos is -1 and the whole value stays.
			int pos = Math.max(value.lastIndexOf("\\"), value.lastIndexOf("/"));
			String result = value;
			if (pos >= 0)
			{
				result = value.substring(0,pos);
			}
			// A bare "." or ".." left after the cut becomes empty text.
			if (result.equals("..")||result.equals("."))
			{
				return "";
			}
			return result;
		}
  }
}
