package TorteBex;

/** The callback through which StyleCore reports to its owner (CellStyle). */
public interface CellStyleApi {
	void onMessage(int code, String message);
}
