package gps.devineuf;

import android.content.Context;
import android.graphics.Typeface;

import java.util.Hashtable;

/**
 * Helper class for loading typefaces from the assets and caching them.
 */
public class TypefaceLoader {
    private static Hashtable<String, Typeface> typefaceCache = new Hashtable<String, Typeface>();

    /**
     * Returns null when the asset cannot be loaded. Failures are not cached, so later calls try
     * again.
     */
    public static Typeface getTypeface(String path, Context context) {
        Typeface typeface = typefaceCache.get(path);

        if (typeface == null) {
            try {
                typeface = Typeface.createFromAsset(context.getAssets(), path);
            } catch (Exception e) {
                // We have no typeface to return
                return null;
            }
            typefaceCache.put(path, typeface);
        }

        return typeface;
    }
}
