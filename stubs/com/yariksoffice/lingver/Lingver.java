// Stand-in for com.yariksoffice.lingver.Lingver, the locale helper library, which no registry here
// serves. It is not that library: it holds only the members that the app calls, written from those
// calls. A language set here becomes the default Locale and the locale of the application's
// resources, so that later screens load their strings in it.
package com.yariksoffice.lingver;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

public class Lingver {

    private static Lingver instance;

    private Lingver() {
    }

    /**
     * Sets the helper up once for the process and applies the given language.
     *
     * @throws IllegalStateException when it was already set up
     */
    public static synchronized Lingver init(Application application, String defaultLanguage) {
        if (instance != null) {
            throw new IllegalStateException("Already initialized");
        }
        instance = new Lingver();
        instance.setLocale(application, defaultLanguage);
        return instance;
    }

    /**
     * @throws IllegalStateException when init was not called
     */
    public static synchronized Lingver getInstance() {
        if (instance == null) {
            throw new IllegalStateException("Lingver should be initialized first");
        }
        return instance;
    }

    public void setLocale(Context context, String language) {
        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        updateResources(context.getApplicationContext().getResources(), locale);
        updateResources(context.getResources(), locale);
    }

    private static void updateResources(Resources resources, Locale locale) {
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }
}
