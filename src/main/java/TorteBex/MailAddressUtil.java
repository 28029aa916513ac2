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
    
    public static String normalizeAddress(String address, String domainSource) {
        // Keeps only the text between angle brackets, or everything after the opening bracket when
        // there is no closing one.
        if (domainSource.indexOf("<") >= 0) {
            int open = domainSource.indexOf("<") + 1;
            if (open > 0) {
                int close = domainSource.indexOf(">",open);
                if (close > open) {
                    domainSource = domainSource.substring(open,close);
                } else {
                    domainSource = domainSource.substring(open);
                }
            } 
        }
        if (address.indexOf("@") < 0) {
            String domain = "";
            int at = domainSource.indexOf("@");
            // A domain source without @ is taken as a bare domain, e.g. "example.org" gives
            // "@example.org".
            domain = (at > 0 ? domainSource.substring(at) : "@" + domainSource);
            // The domain is not added again when the address already contains it.
            if (address.indexOf(domain) < 0) {
                address = address + domain;
            }
        }
        return address;
    }
   
}
