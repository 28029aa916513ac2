package TorteBex;

/**
 * Interface that receives information about the progress of an action.
 *
 */
public interface ProgressListener
{
	/**
	 * Called when progress is made.
	 *
	 * @param progress The current progress.
	 */
	void onProgress(int progress);
}
