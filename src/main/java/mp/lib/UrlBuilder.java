/*
 * Thin wrapper over Uri.Builder, seeded from a base address. setPath replaces the path, while
 * appendPath and addParam add an encoded segment or query parameter, repeats included.
 */
package mp.lib;

import android.net.Uri;

public class UrlBuilder {
    private final Uri.Builder builder;

    public UrlBuilder(String baseUrl) {
        builder = Uri.parse(baseUrl).buildUpon();
    }

    public void setPath(String path) {
        builder.path(path);
    }

    public void appendPath(String segment) {
        builder.appendPath(segment);
    }

    public void addParam(String name, String value) {
        builder.appendQueryParameter(name, value);
    }

    public Uri build() {
        return builder.build();
    }
}
