package TorteBex;

public interface ServiceOperation {
	void execute(ConnectionProps props) throws EncodingException;

	String getDescription();
}
