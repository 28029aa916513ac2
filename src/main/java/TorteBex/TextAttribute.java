/*
 * Attribute holding mutable text that is null until set and always reports itself ready, whatever
 * that text is.
 */
package TorteBex;

class TextAttribute extends AttributeBase implements TextValueHolder
{
  public String text;

  public TextAttribute(SqlTokenizer valueFormat) throws Exception {
    super(valueFormat);

    this.text = null;
  }

  public String getText()
  {
    return this.text;
  }

  public void setText(String text) {
    this.text = text;
  }

  public boolean isReady()
  {
    return true;
  }
}
