/*
 * resolve hands back the address it is given, unchanged.
 */
package mp.lib;

public final class Urls {

    /**
     * The widget's base address.
     */
    public static String resolve(String url) {
        return url;
    }
}
