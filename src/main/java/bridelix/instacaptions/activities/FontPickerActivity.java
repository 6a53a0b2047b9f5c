/*
 * Lets the user pick a font and returns that font's file name to the caller as the FONT_RESULT
 * extra, with RESULT_OK. onCreate installs a FontAdapter with an empty list and this activity as
 * its click listener, then asks FontUtils for the fonts. When the list arrives on the main thread,
 * the progress bar is hidden and the adapter takes the list. A row click sets the result and
 * finishes; the back button sets RESULT_CANCELED.
 */
package bridelix.instacaptions.activities;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.HashMap;

import bridelix.instacaptions.R;
import bridelix.instacaptions.adapters.FontAdapter;
import bridelix.instacaptions.fonts.FontSpec;
import bridelix.instacaptions.media.FontUtils;
import bridelix.instacaptions.prefs.ObserverAdapter;

public final class FontPickerActivity extends Activity implements FontAdapter.OnFontClickListener {
    private final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Null until setupFontList runs in onCreate; the font callback checks for null before using
     * it.
     */
    private FontAdapter fontAdapter;
    private HashMap viewCache;
    public static final Companion companion = new Companion((DefaultConstructorMarker) null);

    private final void setupFontList() {
        // Starts empty so the list can be shown while fonts load; setFonts later swaps in the
        // loaded list.
        this.fontAdapter = new FontAdapter(new ArrayList<>(), (FontAdapter.OnFontClickListener) this);
        RecyclerView rvFonts = (RecyclerView) this.findCachedView(R.id.rvFonts);
        Intrinsics.checkExpressionValueIsNotNull(rvFonts, "rvFonts");
        rvFonts.setAdapter((RecyclerView.Adapter) this.fontAdapter);
    }

    private final void loadFonts() {
        FontUtils fontUtils = FontUtils.instance;
        Context applicationContext = this.getApplicationContext();
        Intrinsics.checkExpressionValueIsNotNull(applicationContext, "applicationContext");
        // Loading is subscribed on the computation scheduler and observed on the main thread,
        // where the progress bar and the adapter may be changed.
        fontUtils.loadFonts(applicationContext)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.computation())
                .subscribe(new ObserverAdapter(this.disposables) {
                    public void publishFonts(ArrayList<FontSpec> value) {
                        Intrinsics.checkParameterIsNotNull(value, "value");
                        // The base onNext runs first, then the screen is updated.
                        super.onNext(value);
                        ProgressBar pbFonts = (ProgressBar) FontPickerActivity.this.findCachedView(R.id.pbFonts);
                        Intrinsics.checkExpressionValueIsNotNull(pbFonts, "pbFonts");
                        // 8 is View.GONE, so the bar is hidden and takes no layout space.
                        pbFonts.setVisibility(8);
                        FontAdapter adapter = FontPickerActivity.this.fontAdapter;
                        // Skips the update if the adapter is null, which would only happen if
                        // setupFontList had not run.
                        if (adapter != null) {
                            adapter.setFonts(value);
                        }

                    }

                    @Override
                    public void onNext(Object value) {
                        // Each emitted value is cast to ArrayList; a value of any other type would
                        // throw ClassCastException here.
                        this.publishFonts((ArrayList) value);
                    }
                });
    }

    // Looks up views by id once and caches them.
    public View findCachedView(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        // Keys are autoboxed ids; an id absent from the layout stores null and is searched for
        // again on the next call.
        View view = (View) this.viewCache.get(id);
        if (view == null) {
            view = this.findViewById(id);
            this.viewCache.put(id, view);
        }

        return view;
    }

    @Override
    public void onFontClick(FontSpec font) {
        Intrinsics.checkParameterIsNotNull(font, "font");
        Intent data = new Intent();
        // Only the file name goes back, not the FontSpec, so the caller must resolve the font from
        // that name.
        data.putExtra("FONT_RESULT", font.getFileName());
        this.setResult(RESULT_OK, data);
        this.finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        this.setResult(RESULT_CANCELED);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_font_picker);
        this.setupFontList();
        this.loadFonts();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        this.disposables.dispose();
    }

    /**
     * Holds no state and declares no members beyond its constructors.
     */
    public static final class Companion {
        private Companion() {
        }

        // The marker argument is unused.
        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
