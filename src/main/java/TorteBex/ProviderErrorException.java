/*
 * Checked exception carrying an integer error code and an optional message; the code can be read
 * and changed after construction.
 */
package TorteBex;

public class ProviderErrorException extends Exception {
  private int errorCode;
  
  public ProviderErrorException(int errorCode) {
    this.errorCode = errorCode;
  }
  
  public ProviderErrorException(int errorCode, String message) {
    super(message);
    this.errorCode = errorCode;
  }

  public int getErrorCode() {
    return this.errorCode;
  }
  
  public void setErrorCode(int errorCode) {
    this.errorCode = errorCode;
  }
}
