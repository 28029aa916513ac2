package TorteBex;

/**
 * MailAddressUtil is an internal utility class.
 */
class MailAddressUtil {

    /**
     * Mixes the time, the mailer's hash and a new object's hash, then shortens the text twice,
     * last to 8.
     */
    public static String buildUniqueId(Mailer mailer, int digits) {
        long now = System.currentTimeMillis();
        int mailerHash = mailer.hashCode();
        Object seedObject = new Object();
        int objectHash = seedObject.hashCode(); 
        long seed = now + mailerHash + objectHash;
        String seedText = "" + mailerHash + seed;
        return IdUtil.shorten(8, IdUtil.shorten(digits, seedText));
    }
    
    public static String normalizeAddress(String first, String second) {
        // Keeps only the text between angle brackets, or everything after the opening bracket when
        // there is no closing one.
        if (second.indexOf("<") >= 0) {
            int pFromStart = second.indexOf("<") + 1;
            if (pFromStart > 0) {
                int pFromStart2 = second.indexOf(">",pFromStart);
                if (pFromStart2 > pFromStart) {
                    second = second.substring(pFromStart,pFromStart2);
                } else {
                    second = second.substring(pFromStart);
                }
            } 
        }
        if (first.indexOf("@") < 0) {
            String sDomain = "";
            int iStart = second.indexOf("@");
            // A second value without @ is taken as a bare domain, e.g. "example.org" gives
            // "@example.org".
            sDomain = (iStart > 0 ? second.substring(iStart) : "@" + second);
            // The domain is not added again when the first value already contains it.
            if (first.indexOf(sDomain) < 0) {
                first = first + sDomain;
            }
        }
        return first;
    }
   
}
