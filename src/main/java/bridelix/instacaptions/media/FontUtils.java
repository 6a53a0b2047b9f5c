package bridelix.instacaptions.media;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Typeface;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

import bridelix.instacaptions.fonts.FontSpec;
import kotlin.jvm.internal.Intrinsics;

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
        Intrinsics.checkParameterIsNotNull(context, "context");
        Resources r = context.getResources();
        Intrinsics.checkExpressionValueIsNotNull(r, "context.resources");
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
    public final Observable<ArrayList<FontSpec>> loadFonts(Context context) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        Observable<ArrayList<FontSpec>> observable = Observable.create(new ObservableOnSubscribe<ArrayList<FontSpec>>() {
            @Override
            public final void subscribe(ObservableEmitter<ArrayList<FontSpec>> e) throws IOException {
                Intrinsics.checkParameterIsNotNull(e, "e");
                ArrayList<FontSpec> fonts = new ArrayList<>();
                String[] fontNames;
                // Every entry under assets/fonts is tried, and an empty folder gives an empty
                // list. An IOException from list() leaves this method because it is declared.
                int count = (fontNames = context.getAssets().list("fonts")).length;

                for(int index = 0; index < count; ++index) {
                    String fontName = fontNames[index];
                    FontUtils fontUtils = instance;
                    Intrinsics.checkExpressionValueIsNotNull(fontName, "fontName");
                    Typeface typeface = fontUtils.loadTypeface(fontName, context);
                    // Entries that give no typeface are skipped, so the list can be shorter than
                    // the folder.
                    if (typeface != null) {
                        fonts.add(new FontSpec(fontName, typeface));
                    }
                }

                e.onNext(fonts);
                e.onComplete();
            }
        });
        Intrinsics.checkExpressionValueIsNotNull(observable, "Observable.create { e ->… e.onComplete()\n        }");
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
        Intrinsics.checkParameterIsNotNull(fontName, "fontName");
        Intrinsics.checkParameterIsNotNull(context, "context");
        AssetManager assets = context.getAssets();
        // fontName is relative to the fonts folder, so "a.ttf" becomes "fonts/a.ttf". Locale.US
        // keeps the formatting the same on every device locale.
        String path = String.format(Locale.US, "fonts/%s", fontName);
        return Typeface.createFromAsset(assets, path);
    }
}
