/*
 * Callback that is handed text through one onText call.
 */
package TorteBex;

public interface TextListener
{
	public void onText(String text);
}
