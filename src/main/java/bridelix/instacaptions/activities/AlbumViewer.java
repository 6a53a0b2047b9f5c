/*
 * Shows the image files that BitmapUtils lists for a folder named after the app_name string.
 * onCreate sets the description text, attaches the ImageAdapter and starts one listing. The
 * listing runs on an IO thread, and its result replaces the adapter's list on the main thread. The
 * subscription is kept in a CompositeDisposable that onDestroy disposes.
 */
package bridelix.instacaptions.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.BiConsumer;
import io.reactivex.schedulers.Schedulers;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

import bridelix.instacaptions.R;
import bridelix.instacaptions.adapters.ImageAdapter;
import bridelix.instacaptions.media.BitmapUtils;

public final class AlbumViewer extends Activity {
    /**
     * Starts with an empty list and keeps that same list object; loadImages refills it in place
     * rather than handing the adapter a new one.
     */
    private final ImageAdapter imageAdapter = new ImageAdapter(new ArrayList<>());
    private final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Raw map from a view id to the View found for it, created on first use by findCachedView.
     */
    private HashMap viewCache;

    private final void loadImages() {
        BitmapUtils bitmapUtils = BitmapUtils.instance;
        String appName = this.getString(R.string.app_name);
        Intrinsics.checkExpressionValueIsNotNull(appName, "getString(R.string.app_name)");
        // The folder name passed in is the app_name string, the same name the description text
        // shows. Listing runs on Schedulers.io, and the result is delivered on the main thread,
        // where changing the adapter's data is allowed.
        this.disposables.add(bitmapUtils.listFiles(appName)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BiConsumer<File[], Throwable>() {
            @Override
            public final void accept(File[] images, Throwable error) {
                // A folder that can't be listed arrives as an error and leaves the list as it is.
                if (error != null)
                    return;
                // Clearing before adding replaces the contents: if the folder now holds three
                // files, the list ends with exactly those three, whatever it held before.
                AlbumViewer.this.imageAdapter.getImages().clear();
                Collection collection = (Collection) AlbumViewer.this.imageAdapter.getImages();
                Intrinsics.checkExpressionValueIsNotNull(images, "images");
                CollectionsKt.addAll(collection, images);
                // A full refresh is used because the whole list may have changed.
                AlbumViewer.this.imageAdapter.notifyDataSetChanged();
            }
        }));
    }

    // Looks up views by id once and caches them.
    public View findCachedView(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View view = (View) this.viewCache.get(id);
        // A null lookup is stored too, but get then returns null again, so an id missing from the
        // layout is searched for on every call.
        if (view == null) {
            view = this.findViewById(id);
            this.viewCache.put(id, view);
        }

        return view;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_album_viewer);
        TextView albumDescTv = (TextView) this.findCachedView(R.id.albumDescTv);
        Intrinsics.checkExpressionValueIsNotNull(albumDescTv, "albumDescTv");
        // The text is album_desc, a space, app_name and the word folder, which names the same
        // folder that loadImages lists.
        albumDescTv.setText((CharSequence) (this.getString(R.string.album_desc) + " " + this.getString(R.string.app_name) + " folder"));
        RecyclerView imagesRecycler = (RecyclerView) this.findCachedView(R.id.imagesRecycler);
        Intrinsics.checkExpressionValueIsNotNull(imagesRecycler, "imagesRecycler");
        imagesRecycler.setAdapter((RecyclerView.Adapter) this.imageAdapter);
        this.loadImages();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        this.disposables.dispose();
    }
}
