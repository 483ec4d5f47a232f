/*
 * Builds a string from nine fixed fragments. Fragment 0 serves only as a lookup table: in each of
 * eight steps, two characters taken from it at a computed offset pick one of fragments 1 to 8. The
 * picked fragment has its first and last characters swapped before it is appended. BillingManager
 * passes the result to LicenseVerifier as the Base64 key.
 */
package app.billing;

class KeyFragments {

    // Reassembles the key from the rotated fragments.
    static String buildKey() {
        String[] fragments = getFragments();
        StringBuilder keyString = new StringBuilder();

        // fragId runs 11, 28, 45, …, 130, eight steps. For 11 the offset is 22, so characters 22
        // and 23 of fragment 0 select the fragment with the same pair at 22.
        for (int fragId = 11; fragId < 135; fragId += 17) {
            int index = computeOffset(fragId);
            String subs = fragments[0].substring(index, index + 2);
            // With no match this is an empty string, which rotateFragment also turns into an empty
            // piece.
            String fragment = findFragment(index, subs, fragments);
            String newFragment = rotateFragment(fragment);
            keyString.append(newFragment);
        }

        return keyString.toString();
    }

    // Swaps the first and last character of a 49-character fragment.
    private static String rotateFragment(String fragment) {
        // Any other length, including the empty string from a failed lookup, adds nothing.
        if (fragment.length() == 49) {
            return fragment.substring(fragment.length() - 1)
                    .concat(fragment.substring(1, fragment.length() - 1))
                    .concat(fragment.substring(0, 1)
                    );
        }
        return "";
    }

    private static int computeOffset(int i) {
        int operand = 3;
        int index;
        // The remainder is 0, 1 or 2 for positive input, so the default branch is not reached.
        // Examples: 45 gives 45 % 23 = 22 and offset 44; 28 gives 28 % 19 = 9 and offset 18.
        // Offsets are at most 44, so the two-character slice fits in a 49-character fragment.
        switch (i % operand) {
            case 0:
                index = i % 23;
                break;

            case 1:
                index = i % 19;
                break;

            case 2:
                index = i % 19;
                break;

            default:
                index = 0;

        }
        return index * 2;
    }

    private static String findFragment(int index, String subs, String[] fragments) {
        // Starts at 1 so fragment 0 never matches itself; the first fragment with equal characters
        // wins.
        for (int fragId = 1; fragId < fragments.length; fragId++) {
            if (fragments[fragId] != null) {
                if (fragments[fragId].substring(index, index + 2).equals(subs)) {
                    return fragments[fragId];
                }
            }
        }
        return "";
    }

    static private String[] getFragments() {

        String[] fragments = new String[9];

        fragments[0] = "ZBVuc2glpbmtM7ObAqFcXuEFYXMs1go1Oe0vjnWYlEiz/D48X";
        fragments[1] = "KIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAxePDM";
        fragments[2] = "iHDze85KzmfUyfqHETFc0zUfC7gV530cOO6IJGm8HxL18SZ6B";
        fragments[3] = "BNb1R27LS5YkOD+s6kDXwY17X7mss46TipEQztOoY7ny/Don7";
        fragments[4] = "riuCbKCZonmt0pVnqB47+Up2oo1zFA+b+7KE1njkArdDjEMMj";
        fragments[5] = "fl5eMUglst5qiY9A99y6WKiD74JzrLfXDSdn29cKyEXsQH3BQ";
        fragments[6] = "alTZ1WwdpbfjBOqgrzABGF1lKLrFzA5ObCSg3nyvxKkeN1PYu";
        fragments[7] = "0YeRtnlMgbv835cXl+t0XLa7DzrUlSox0wCpjnVvSbUPrxqW+";
        fragments[8] = "B+vNYLOMHm2h6EqZ2lqga7WDmzTnZCB5OedDONKEUMQIDAQAY";

        return fragments;

    }
}
