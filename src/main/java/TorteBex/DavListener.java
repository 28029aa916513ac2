/*
 * Declares callbacks for byte data, name lists, single indexed items, flag arrays and numeric
 * codes.
 */
package TorteBex;

public interface DavListener
{
    void onData(byte[] data, String name, long offset, int length);

    void onNames(String[] names, boolean[] flags);

    void onItem(String name, int index, int count, String value, boolean[] flags);

    void onFlags(int code, boolean[] flags);

    void onCode(int code);
}
