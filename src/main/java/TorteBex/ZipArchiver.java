package TorteBex;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * A zip archive held in memory as a list of entries (java.util.zip underneath). In stream mode the
 * input stream is read into the entries when it is set, and finish writes them to the output stream.
 * An entry added later under an existing name replaces the earlier one.
 */
public class ZipArchiver {
    /**
     * Entries stay in the order added and names may repeat. On writing, a repeated name keeps the
     * last entry's data but sits at its first position.
     */
    public Vector entryList = new Vector();
    private final ZipEventListener listener;
    private boolean useStreams;
    private InputStream input;
    private OutputStream output;
    private String archiveFile;
    private String fileName;
    private final Properties settings = new Properties();

    public ZipArchiver(ZipEventListener listener, Object owner) {
        this.listener = listener;
        // Setting values are compared with "true" ignoring case. By default finish closes the
        // output stream and progress events are off.
        settings.setProperty("CloseStreamAfterCompress", "true");
        settings.setProperty("WriteToFile", "false");
        settings.setProperty("WriteToProgressEvent", "false");
    }

    public void setUseStreams(boolean value) {
        useStreams = value;
    }

    public InputStream getInputStream() {
        return input;
    }

    /**
     * Clears the entries even when in is null. Only file entries are kept, since directories are
     * skipped. The stream is read to its end but not closed. On a read failure the entries read so
     * far stay in the list.
     */
    public void setInputStream(InputStream in) {
        input = in;
        entryList.clear();
        if (in == null) {
            return;
        }
        try {
            ZipInputStream zin = new ZipInputStream(in);
            ZipEntry ze;
            while ((ze = zin.getNextEntry()) != null) {
                if (!ze.isDirectory()) {
                    entryList.add(new ArchiveEntry(ze.getName(), zin.readAllBytes()));
                }
            }
        } catch (IOException e) {
            throw new SpreadsheetException(501, "Unable to read the archive: " + e.getMessage());
        }
    }

    public void setOutputStream(OutputStream out) {
        output = out;
    }

    /** "Key=value" sets a setting, "Key" reads it. */
    public String config(String setting) {
        // Only the first '=' splits, so a value may itself contain '='. Key and value are trimmed
        // when set, but a looked-up key is not. An unset key reads as empty, never null.
        int eq = setting.indexOf('=');
        if (eq < 0) {
            return settings.getProperty(setting, "");
        }
        settings.setProperty(setting.substring(0, eq).trim(), setting.substring(eq + 1).trim());
        return "";
    }

    public void setArchiveFile(String file) {
        archiveFile = file;
    }

    public void setFileName(String file) {
        fileName = file;
    }

    public void addEntry() {
        entryList.add(new ArchiveEntry());
    }

    public Vector getEntries() {
        return entryList;
    }

    public boolean containsEntry(String name) {
        return findEntry(name) != null;
    }

    /** The last entry of that name, or null. */
    public ArchiveEntry findEntry(String name) {
        // Searching from the end finds the same entry that write keeps for a repeated name.
        for (int i = entryList.size() - 1; i >= 0; i--) {
            ArchiveEntry e = (ArchiveEntry) entryList.get(i);
            if (e.fileName.equals(name)) {
                return e;
            }
        }
        return null;
    }

    /** Writes the entries to the output stream. */
    public void finish() {
        try {
            // The close setting is read on each call, so a change made through config applies to
            // the next finish.
            write(output, "true".equalsIgnoreCase(config("CloseStreamAfterCompress")));
        } catch (IOException e) {
            throw new SpreadsheetException(501, "Unable to write the archive: " + e.getMessage());
        }
    }

    /** Writes the entries to the archive file. */
    public void compress() {
        writeFile(archiveFile);
    }

    public void compressToFile() {
        // A set fileName wins over archiveFile.
        writeFile(fileName != null ? fileName : archiveFile);
    }

    public void endProgress() {
    }

    private void writeFile(String path) {
        // With streams on and no path, the entries go to the output stream instead, under the
        // close setting.
        if (useStreams && path == null) {
            finish();
            return;
        }
        try (FileOutputStream out = new FileOutputStream(path)) {
            // try-with-resources closes the file, so write is told not to close it too.
            write(out, false);
        } catch (IOException e) {
            throw new SpreadsheetException(501, "Unable to write the archive: " + e.getMessage());
        }
    }

    private void write(OutputStream out, boolean close) throws IOException {
        // A LinkedHashMap keeps one entry per name: put on an existing name replaces the value but
        // keeps the first position.
        Map<String, ArchiveEntry> entries = new LinkedHashMap<String, ArchiveEntry>();
        for (Object o : entryList) {
            ArchiveEntry e = (ArchiveEntry) o;
            entries.put(e.fileName, e);
        }
        // The whole archive is built in memory first, so out receives nothing if an entry fails.
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        ZipOutputStream zout = new ZipOutputStream(buf);
        int done = 0;
        for (ArchiveEntry e : entries.values()) {
            zout.putNextEntry(new ZipEntry(e.fileName));
            // An entry with no data is written as an empty file.
            byte[] data = e.data == null ? new byte[0] : e.data;
            zout.write(data);
            zout.closeEntry();
            if (listener != null && "true".equalsIgnoreCase(config("WriteToProgressEvent"))) {
                // The percent counts distinct names. With 3 it runs 33, 66, 100; with 200, the
                // first event is 0.
                listener.onProgress(++done * 100 / entries.size());
            }
        }
        zout.finish();
        out.write(buf.toByteArray());
        out.flush();
        if (close) {
            out.close();
        }
    }
}
