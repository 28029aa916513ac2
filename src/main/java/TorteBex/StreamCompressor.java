/*
 * Wraps a ZipArchiver set up for streams and acts as its event listener. It exposes stream, entry
 * and output-mode settings as simple calls. Output modes are chosen through config strings:
 * WriteToFile for compressing to a file and WriteToProgressEvent for the background operation that
 * reports progress.
 */
package TorteBex;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StreamCompressor
  implements ZipEventListener
{
  private ZipArchiver zipper = null;

  public StreamCompressor()
  {
    this.zipper = new ZipArchiver(this, new Object());
    this.zipper.setUseStreams(true);
  }

  /**
   * Every listener callback ignores its event.
   */
  public void onBytesEvent(byte[] buffer, String zipEntryName, long totalBytesRead, int bytesReadThisPass)
  {
  }

  public void onProgress(int progressPercent)
  {
  }

  public void onEntryEvent(String zipEntryName, int errorCode, int entryState, String error, boolean[] isDirectory)
  {
  }

  public void onBooleanArray(int booleanPropertyCount, boolean[] booleanPropertyValues)
  {
  }

  public void onStringArray(String[] stringProperties, boolean[] modified)
  {
  }

  public void onIntStringArray(int intFieldValue, String[] intField)
  {
  }

  public void setInputStream(InputStream inputStream)
  {
    this.zipper.setInputStream(inputStream);
  }

  /**
   * Closes the input stream the archiver currently holds, wrapping an IOException in error code
   * 501; with no stream set it does nothing.
   */
  public void closeInputStream()
  {
    InputStream input = this.zipper.getInputStream();
    if (input != null) {
      try {
        input.close();
      } catch (IOException ioe) {
        throw new SpreadsheetException(501, "Close input stream error:" + ioe);
      }
    }
  }

  public void setOutputStream(OutputStream outputStream)
  {
    this.zipper.setOutputStream(outputStream);
  }

  public void setCloseStreamAfterCompress(boolean value)
  {
    // Stored as config text, and getCloseStreamAfterCompress returns that text as read back from
    // config.
    if (value)
      this.zipper.config("CloseStreamAfterCompress=true");
    else
      this.zipper.config("CloseStreamAfterCompress=false");
  }

  public String getCloseStreamAfterCompress()
  {
    return this.zipper.config("CloseStreamAfterCompress");
  }

  public void finish()
  {
    this.zipper.finish();
  }

  public void beginEntry(String zipEntryName)
  {
    // Sets the archive file to the given name and starts compressing at once.
    this.zipper.setArchiveFile(zipEntryName);
    this.zipper.compress();
  }

  public void addEntry(String zipEntryFileName, byte[] fileContent)
  {
    // addEntry appends a new entry, and the last element of the entry list is taken as that entry
    // before its name and data are set.
    this.zipper.addEntry();
    ArchiveEntry entry = (ArchiveEntry)this.zipper.getEntries().get(this.zipper.getEntries().size() - 1);

    entry.setFileName(zipEntryFileName);
    entry.setData(fileContent);
  }

  public void compressBytesToFile(String destinationZipFile, byte[] byteArrayToZip)
  {
    // Clears earlier entries, so the file holds a single entry named like the destination, and
    // then compresses straight to that file.
    this.zipper.config("WriteToFile=true");

    this.zipper.setFileName(destinationZipFile);
    this.zipper.entryList.clear();
    this.zipper.addEntry();
    ArchiveEntry entry = (ArchiveEntry)this.zipper.getEntries().get(0);

    entry.setFileName(destinationZipFile);
    entry.setData(byteArrayToZip);
    this.zipper.compressToFile();
  }

  public void compressToFile(String destinationZipFile)
  {
    // Only sets file mode and the archive file; nothing is compressed here.
    this.zipper.config("WriteToFile=true");
    this.zipper.setArchiveFile(destinationZipFile);
  }

  public void startEntry(String zipEntryName)
  {
    this.zipper.setFileName(zipEntryName);
  }

  public AsyncOperation compressWithProgress(String destinationZipFile)
  {
    // Progress mode is switched on before the operation starts. stopProgressEvents later switches
    // it off and ends progress.
    this.zipper.config("WriteToProgressEvent=true");
    ZipCompressionOperation eventSender = new ZipCompressionOperation(this.zipper);
    eventSender.start(destinationZipFile);
    return eventSender;
  }

  public void stopProgressEvents() {
    this.zipper.config("WriteToProgressEvent=false");
    this.zipper.endProgress();
  }

  public ArchiveEntry getEntry(String zipEntryName)
  {
    return this.zipper.findEntry(zipEntryName);
  }

  public boolean isEntryPresent(String zipEntryName)
  {
    return this.zipper.containsEntry(zipEntryName);
  }
}
