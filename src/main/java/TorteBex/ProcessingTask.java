package TorteBex;

class ProcessingTask extends BaseTask {
	
	/**
	 * The compareValue goes to the superclass along with two fixed values of 8. The key is loaded
	 * into the processor before the task is marked keyed, ready and enabled.
	 */
	ProcessingTask(byte[] key, byte[] compareValue, int compareIndex, int levelSize) {
		super(compareValue, 8, 8, compareIndex, levelSize);
		this.processor.load(key);
		this.keyed = true;
		this.ready = true;
		this.enabled = true;
	}

	@Override
	protected void execute() throws Exception {
		TaskRunner.run(this.context, this.processor);
	}
	

	private KeyBuffer processor = new KeyBuffer();
}
