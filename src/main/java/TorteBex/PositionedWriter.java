package TorteBex;

abstract class PositionedWriter
{
  /**
   * Writes at an absolute position. It also checksums a byte range.
   */
  public abstract void writeAt(long position, byte[] buffer, int offset, int length);

  public abstract long computeCrc(byte[] buffer, int offset, int length);
}
