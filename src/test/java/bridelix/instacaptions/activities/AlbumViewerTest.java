/*
 * Robolectric tests of AlbumViewer that build the activity, run its main looper until the grid's
 * cells show decoded bitmaps, and check the grid against DCIM/Captions: two PNG files, no folder,
 * or a plain file of that name. openAlbum and fileInPlaceOfTheFolder are package-level so
 * ImageEditorTest can reuse them to check saving.
 */
package bridelix.instacaptions.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import bridelix.instacaptions.R;

import com.squareup.picasso.PicassoProvider;

import io.reactivex.plugins.RxJavaPlugins;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AlbumViewerTest {
    /** Runs the main looper until each cell of the grid shows a picture, for ten seconds at most. */
    static RecyclerView openAlbum(int cells) throws InterruptedException {
        // Registers Picasso's content provider under this authority before the activity is built,
        // so it exists when the grid loads pictures.
        Robolectric.setupContentProvider(PicassoProvider.class, "bridelix.instacaptions.com.squareup.picasso");
        AlbumViewer album = Robolectric.buildActivity(AlbumViewer.class).setup().get();
        RecyclerView grid = album.findViewById(R.id.imagesRecycler);
        // Each pass sleeps 20 ms of real time for background decoding and advances the looper 50
        // ms to run posted results. With cells 0 an empty grid already passes, so the loop can end
        // before any idling; hitting the limit fails nothing by itself.
        for (int i = 0; i < 200 && !(grid.getChildCount() == cells && shown(grid)); i++) {
            Thread.sleep(20);
            shadowOf(album.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertEquals("Saved in Captions folder", ((TextView) album.findViewById(R.id.albumDescTv)).getText().toString());
        return grid;
    }

    private static boolean shown(RecyclerView grid) {
        for (int i = 0; i < grid.getChildCount(); i++) {
            // A cell counts only once its ImageView holds a BitmapDrawable; a null or other
            // drawable means still loading, and an empty grid returns true.
            if (!(((ImageView) grid.getChildAt(i).findViewById(R.id.imageview)).getDrawable() instanceof BitmapDrawable)) {
                return false;
            }
        }
        return true;
    }

    /** The colour in the middle of the picture that a cell shows. */
    static int shownColour(RecyclerView grid, int cell) {
        // The cast is unchecked, so call this only after openAlbum has seen every cell shown.
        Bitmap shown = ((BitmapDrawable) ((ImageView) grid.getChildAt(cell).findViewById(R.id.imageview)).getDrawable()).getBitmap();
        return shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2);
    }

    @Test
    public void albumShowsEveryFileOfTheAppsFolder() throws Exception {
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Captions");
        folder.mkdirs();
        int[] colours = {Color.RED, Color.BLUE};
        for (int colour : colours) {
            Bitmap picture = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
            picture.eraseColor(colour);
            // Files are named by the colour int, e.g. Color.RED gives -65536.png, so the two never
            // clash.
            try (FileOutputStream out = new FileOutputStream(new File(folder, colour + ".png"))) {
                picture.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        RecyclerView grid = openAlbum(2);
        assertEquals(2, grid.getAdapter().getItemCount());
        // Compared as sets because the test doesn't rely on which cell shows which file.
        assertEquals(Set.of(Color.RED, Color.BLUE), new HashSet<>(List.of(shownColour(grid, 0), shownColour(grid, 1))));
    }

    @Test
    public void albumWithoutTheFolderIsEmpty() throws Exception {
        assertEquals(0, openAlbum(0).getAdapter().getItemCount());
    }

    /** Puts a plain file where the app's folder goes, so that it can't be listed or written in. */
    static void fileInPlaceOfTheFolder() throws Exception {
        File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        dcim.mkdirs();
        assertTrue(new File(dcim, "Captions").createNewFile());
    }

    @Test
    public void albumWithAFileInPlaceOfTheFolderIsEmpty() throws Exception {
        fileInPlaceOfTheFolder();
        List<Throwable> crashes = new ArrayList<>();
        // Errors reaching RxJava's global handler, such as one no subscriber handled, are
        // collected instead of thrown, and the list must end empty.
        RxJavaPlugins.setErrorHandler(crashes::add);
        try {
            assertEquals(0, openAlbum(0).getAdapter().getItemCount());
        } finally {
            RxJavaPlugins.reset();
        }
        assertEquals(List.of(), crashes);
    }
}
