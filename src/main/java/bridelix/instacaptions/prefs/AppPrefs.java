/*
 * Keeps one boolean flag in the app's default shared preferences under the key add_image,
 * defaulting to false. The value is read once at construction and mirrored in a field, and
 * setAddImage writes to both the stored preference and the field.
 */
package bridelix.instacaptions.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import kotlin.jvm.internal.Intrinsics;

/**
 * Handles the SharedPreferences for the App
 */
public final class AppPrefs {

    public static final Companion companion;
    private static String key;
    private final SharedPreferences prefs;
    private boolean addImage;


    public AppPrefs(Context context) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        addImage = prefs.getBoolean(key, false);
    }

    public final void setAddImage(boolean value) {
        // Another AppPrefs instance made earlier keeps its old cached value.
        prefs.edit().putBoolean(key, value).apply();
        addImage = value;
    }

    public final boolean getAddImage() {
        return addImage;
    }

    public static final class Companion {
        private Companion(){}
    }

    static {
        key = "add_image";
        companion = new Companion();
    }
}
