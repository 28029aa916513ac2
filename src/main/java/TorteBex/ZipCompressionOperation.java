package TorteBex;

/**
 * Compresses an archive to a file while the archiver reports its progress.
 */
public class ZipCompressionOperation implements AsyncOperation {
    private final ZipArchiver zipper;

    public ZipCompressionOperation(ZipArchiver zipper) {
        this.zipper = zipper;
    }

    /**
     * This replaces the archiver's archiveFile. Progress events arrive only when
     * WriteToProgressEvent is true.
     */
    public void start(String destinationZipFile) {
        zipper.setArchiveFile(destinationZipFile);
        zipper.compress();
    }
}
