package bridelix.instacaptions.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.exifinterface.media.ExifInterface;

import bridelix.instacaptions.InstacaptionsResources.Ids;
import bridelix.instacaptions.media.BitmapUtils;
import bridelix.instacaptions.prefs.AppPrefs;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = RealMediaStore.class)
public class ImageEditorTest {
    /** A JPEG of four quarters, red, green / blue, white, with the given EXIF orientation (0: none). */
    static Uri photo(int width, int height, int orientation) throws Exception {
        Bitmap picture = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(picture);
        int[] colours = {Color.RED, Color.GREEN, Color.BLUE, Color.WHITE};
        Paint paint = new Paint();
        for (int quarter = 0; quarter < 4; quarter++) {
            paint.setColor(colours[quarter]);
            int left = quarter % 2 * width / 2;
            int top = quarter / 2 * height / 2;
            canvas.drawRect(left, top, left + width / 2, top + height / 2, paint);
        }
        File file = File.createTempFile("photo", ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        if (orientation != 0) {
            ExifInterface exif = new ExifInterface(file.getPath());
            exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(orientation));
            exif.saveAttributes();
        }
        return Uri.fromFile(file);
    }

    /** The quarters' colours, read left to right, top to bottom, as letters: R, G, B, W. */
    static String quarters(Bitmap bitmap) {
        StringBuilder letters = new StringBuilder();
        for (int quarter = 0; quarter < 4; quarter++) {
            int pixel = bitmap.getPixel((quarter % 2 * 2 + 1) * bitmap.getWidth() / 4, (quarter / 2 * 2 + 1) * bitmap.getHeight() / 4);
            boolean red = Color.red(pixel) > 128;
            boolean green = Color.green(pixel) > 128;
            boolean blue = Color.blue(pixel) > 128;
            letters.append(red && green && blue ? 'W' : red ? 'R' : green ? 'G' : blue ? 'B' : '?');
        }
        return letters.toString();
    }

    static ImageEditor openEditor(Uri photo) {
        ImageEditor editor = Robolectric.buildActivity(ImageEditor.class, new Intent().setData(photo)).setup().get();
        idle(editor, 1000);
        return editor;
    }

    static void idle(ImageEditor editor, long millis) {
        shadowOf(editor.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** A finger put down on the view, moved by dx and dy, and lifted. */
    static void drag(ImageEditor editor, View view, float dx, float dy) {
        long now = SystemClock.uptimeMillis();
        float x = view.getX() + 5F;
        float y = view.getY() + 5F;
        for (float[] step : new float[][] {{MotionEvent.ACTION_DOWN, 0F, 0F}, {MotionEvent.ACTION_MOVE, dx, dy}, {MotionEvent.ACTION_UP, dx, dy}}) {
            MotionEvent event = MotionEvent.obtain(now, now, (int) step[0], x + step[1], y + step[2], 0);
            view.dispatchTouchEvent(event);
            event.recycle();
        }
        idle(editor, 100);
    }

    @Test
    public void editorOpensThePhotoUprightWithCanvasPaintPermissionDragAndCard() throws Exception {
        ImageEditor editor = openEditor(photo(40, 20, 6));
        Bitmap shown = ((android.graphics.drawable.BitmapDrawable) ((ImageView) editor.findViewById(Ids.previewImage)).getDrawable()).getBitmap();
        assertEquals(20, shown.getWidth());
        assertEquals(40, shown.getHeight());
        assertEquals("BRWG", quarters(shown));
        assertNotNull(ImageEditor.getCanvas(editor));
        assertNotNull(ImageEditor.getPaint(editor));
        assertNotEquals(-1F, ImageEditor.getScale(editor), 0F);
        assertArrayEquals(new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, shadowOf(editor).getLastRequestedPermission().requestedPermissions);

        View caption = editor.findViewById(Ids.captionTv);
        float x = caption.getX();
        float y = caption.getY();
        drag(editor, caption, 30F, 40F);
        assertEquals(x + 30F, caption.getX(), 0.5F);
        assertEquals(y + 40F, caption.getY(), 0.5F);

        assertEquals(View.VISIBLE, editor.findViewById(Ids.addImagesCard).getVisibility());
        new AppPrefs(editor).setAddImage(true);
        assertEquals(View.GONE, openEditor(photo(40, 20, 0)).findViewById(Ids.addImagesCard).getVisibility());
    }

    @Test
    public void exifOrientationTurnsOrMirrorsThePhotoUpright() throws Exception {
        Object[][] cases = {{0, "RGBW"}, {1, "RGBW"}, {2, "GRWB"}, {3, "WBGR"}, {4, "BWRG"}, {6, "BRWG"}, {8, "GWRB"}};
        for (Object[] c : cases) {
            int orientation = (Integer) c[0];
            Uri uri = photo(40, 20, orientation);
            Bitmap decoded = BitmapFactory.decodeStream(RuntimeEnvironment.getApplication().getContentResolver().openInputStream(uri));
            Bitmap upright = BitmapUtils.instance.fixOrientation(decoded, uri, RuntimeEnvironment.getApplication());
            boolean turned = orientation == 6 || orientation == 8;
            assertEquals("orientation " + orientation, c[1], quarters(upright));
            assertEquals("orientation " + orientation, turned ? 20 : 40, upright.getWidth());
        }
    }

    @Test
    public void tapOnThePhotoSlidesTheToolPanelAwayAndBack() throws Exception {
        ImageEditor editor = openEditor(photo(40, 20, 0));
        View panel = editor.findViewById(Ids.bottomPannel);
        editor.findViewById(Ids.previewImage).performClick();
        idle(editor, 1000);
        assertEquals(editor.getResources().getDisplayMetrics().heightPixels, panel.getY(), 0.5F);
        editor.findViewById(Ids.previewImage).performClick();
        idle(editor, 1000);
        assertEquals(editor.findViewById(Ids.stubPannel).getY(), panel.getY(), 0.5F);
    }

    @Test
    public void textDialogSetsTheCaptionOnlyToNonEmptyText() throws Exception {
        ImageEditor editor = openEditor(photo(40, 20, 0));
        TextView caption = editor.findViewById(Ids.captionTv);
        editor.findViewById(Ids.btTextChanger).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText field = dialog.findViewById(Ids.etTextEdit);
        assertEquals(caption.getText().toString(), field.getText().toString());

        field.setText("");
        dialog.findViewById(Ids.createTv).performClick();
        assertEquals("Your caption", caption.getText().toString());
        assertTrue(dialog.isShowing());

        field.setText("Hello there");
        dialog.findViewById(Ids.createTv).performClick();
        assertEquals("Hello there", caption.getText().toString());
        assertFalse(dialog.isShowing());
    }
}
