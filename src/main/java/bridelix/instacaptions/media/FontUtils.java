package bridelix.instacaptions.media;

import a.a.h_2;
import a.a.i;
import a.a.j;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Typeface;

import b.c.b.c_2;
import b.c.b.g;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

import bridelix.instacaptions.fonts.FontSpec;

public final class FontUtils {
    /**
     * gets the singleton instance from [FontUtils]
     *
     * @return [FontUtils]
     */
    public final static FontUtils instance = new FontUtils();

    private FontUtils() {
    }

    /**
     * converts scale independent pixels to regular pixels
     *
     * @param sp sp to convert
     * @param context current [Context] to reference
     * @return pixels
     */
    public final int spToPx(float sp, Context context) {
        c_2.b(context, "context");
        Resources r = context.getResources();
        c_2.a(r, "context.resources");
        // The cast truncates toward zero. For example, 14 sp at a scaledDensity of 2.625 gives
        // 36.75, which is returned as 36.
        return (int)(sp * r.getDisplayMetrics().scaledDensity);
    }

    /**
     * loads {@link FontSpec}'s
     *
     * @param context context to reference
     * @return array of loaded fonts
     */
    public final h_2<ArrayList<FontSpec>> loadFonts(Context context) {
        c_2.b(context, "context");
        h_2<ArrayList<FontSpec>> observable = h_2.a(new j<ArrayList<FontSpec>>() {
            @Override
            public final void a(i<ArrayList<FontSpec>> e) throws IOException {
                c_2.b(e, "e");
                ArrayList<FontSpec> fonts = new ArrayList<>();
                String[] fontNames;
                // Every entry under assets/fonts is tried, and an empty folder gives an empty
                // list. An IOException from list() leaves this method because it is declared.
                int count = (fontNames = context.getAssets().list("fonts")).length;

                for(int index = 0; index < count; ++index) {
                    String fontName = fontNames[index];
                    FontUtils fontUtils = instance;
                    c_2.a(fontName, "fontName");
                    Typeface typeface = fontUtils.loadTypeface(fontName, context);
                    // Entries that give no typeface are skipped, so the list can be shorter than
                    // the folder.
                    if (typeface != null) {
                        fonts.add(new FontSpec(fontName, typeface));
                    }
                }

                e.a(fonts);
                e.f_();
            }
        });
        c_2.a(observable, "Observable.create { e ->… e.onComplete()\n        }");
        return observable;
    }

    /**
     * loads {@link Typeface} from assets into a typeface object
     *
     * @param fontName name of font to load
     * @param context context to reference
     * @return loaded typeface
     */
    public final Typeface loadTypeface(String fontName, Context context) {
        c_2.b(fontName, "fontName");
        c_2.b(context, "context");
        AssetManager assets = context.getAssets();
        g stringCompanion = g.a;
        Locale locale = Locale.US;
        c_2.a(locale, "Locale.US");
        Object[] args = new Object[]{fontName};
        String format = "fonts/%s";
        // fontName is relative to the fonts folder, so "a.ttf" becomes "fonts/a.ttf". Locale.US
        // keeps the formatting the same on every device locale.
        String path = String.format(locale, format, Arrays.copyOf(args, args.length));
        c_2.a(path, "java.lang.String.format(locale, format, *args)");
        return Typeface.createFromAsset(assets, path);
    }
}
