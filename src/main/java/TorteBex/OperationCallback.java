package TorteBex;

public interface OperationCallback {
	void finish(ColumnInfo row) throws EncodingException;
}
