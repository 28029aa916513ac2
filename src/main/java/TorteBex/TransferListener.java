/*
 * Declares callbacks for transfer events: start and end by direction, progress with byte count and
 * percent done, warnings, errors, and forwarded error text with host and port.
 */
package TorteBex;

public abstract interface TransferListener
{
    public abstract void onErrorForward(String hostname, int port, String text);

    public abstract void onTransferStart(int direction);

    public abstract void onWarning(int errorCode, String description);

    public abstract void onError(int errorCode, String description);

    public abstract void onTransferEnd(int direction);

    public abstract void onTransfer(int direction, long bytesTransferred, int percentDone);
}
