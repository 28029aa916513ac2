/*
 * Wraps a CompressionException in an unchecked exception, keeping its message and error code. The
 * cause becomes the first exception in its cause chain that is not a CompressionException, or null
 * if there is none. For example, a CompressionException wrapping an IOException gets that
 * IOException as its cause.
 */
package TorteBex;

/**
 * Runtime wrapper for a CompressionException.
 * 
 */
public class WrappedException extends RuntimeException {

  private int errorCode;

  private static Throwable unwrapCause(Throwable cause) {

    for (; cause != null; cause = cause.getCause()) {
      if (!(cause instanceof CompressionException)) {
        break;
      }
    }

    return cause;
  }

  public WrappedException(CompressionException cause) {
    super(cause.getMessage(), unwrapCause(cause));
    this.errorCode = cause.getErrorCode();
  }

  public int getErrorCode() {
    return errorCode;
  }

}
