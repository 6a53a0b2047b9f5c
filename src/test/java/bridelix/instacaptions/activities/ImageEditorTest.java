/*
 * Robolectric tests that open ImageEditor on a generated JPEG passed as the intent's data, then
 * drive it through taps, drags, dialogs, popups and activity results. Helpers build four-colour
 * photos with a chosen EXIF orientation, read the quarters back as letters, advance the main
 * looper and synthesise touch sequences. Most tests open the editor, idle, act, idle again and
 * assert on views, the editor's paint and scale, or its bitmaps. Saving shares DCIM/Captions with
 * AlbumViewerTest's helpers, and the overlay test points network calls at a MockWebServer and sets
 * a billing answer that an @After method resets.
 */
package bridelix.instacaptions.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.exifinterface.media.ExifInterface;
import androidx.recyclerview.widget.RecyclerView;

import bridelix.instacaptions.InstacaptionsResources.Ids;
import bridelix.instacaptions.media.BitmapUtils;
import bridelix.instacaptions.media.FontUtils;
import bridelix.instacaptions.prefs.AppPrefs;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

import com.android.billingclient.api.BillingClient;

import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * NATIVE graphics mode makes Bitmap drawing and JPEG encoding real, so colours read back are true
 * pixels; RealMediaStore is installed as a shadow for every test here.
 */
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
            // Precedence gives (quarter % 2) * width / 2, with column from quarter % 2 and row
            // from quarter / 2; for 40 by 20, quarter 3 (white) starts at 20, 10.
            int left = quarter % 2 * width / 2;
            int top = quarter / 2 * height / 2;
            canvas.drawRect(left, top, left + width / 2, top + height / 2, paint);
        }
        // A new temp file per call, so several photos in one test don't overwrite each other.
        File file = File.createTempFile("photo", ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        // Orientation 0 writes no tag at all, which the EXIF test checks reads the same as tag 1.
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
            // Samples each quarter's centre, away from edges that JPEG blurs: for 40 by 20, x is
            // 10 or 30 and y is 5 or 15.
            letters.append(letter(bitmap.getPixel((quarter % 2 * 2 + 1) * bitmap.getWidth() / 4, (quarter / 2 * 2 + 1) * bitmap.getHeight() / 4)));
        }
        return letters.toString();
    }

    static char letter(int pixel) {
        boolean red = Color.red(pixel) > 128;
        boolean green = Color.green(pixel) > 128;
        boolean blue = Color.blue(pixel) > 128;
        // Each channel is cut at 128 and white is tested first so it doesn't read as R; yellow
        // reads as R and anything dark as '?'.
        return red && green && blue ? 'W' : red ? 'R' : green ? 'G' : blue ? 'B' : '?';
    }

    static ImageEditor openEditor(Uri photo) {
        // setup() takes the activity through create, start and resume with the photo's Uri as
        // data; the looper then gets 1000 ms for work posted while opening.
        ImageEditor editor = Robolectric.buildActivity(ImageEditor.class, new Intent().setData(photo)).setup().get();
        idle(editor, 1000);
        return editor;
    }

    static void idle(ImageEditor editor, long millis) {
        // Advances Robolectric's main-looper clock and runs every task due in that span without
        // real time passing; all activities in a test share this looper.
        shadowOf(editor.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** A finger put down on the view, moved by dx and dy, and lifted. */
    static void drag(ImageEditor editor, View view, float dx, float dy) {
        long now = SystemClock.uptimeMillis();
        // Events start 5 pixels inside the view's top left in parent coordinates; the move and the
        // lift are offset from there by dx, dy, which is what the assertions check.
        float x = view.getX() + 5F;
        float y = view.getY() + 5F;
        for (float[] step : new float[][] {{MotionEvent.ACTION_DOWN, 0F, 0F}, {MotionEvent.ACTION_MOVE, dx, dy}, {MotionEvent.ACTION_UP, dx, dy}}) {
            // All events share one timestamp; the action sits in the float table and is cast back,
            // exact for these small constants.
            MotionEvent event = MotionEvent.obtain(now, now, (int) step[0], x + step[1], y + step[2], 0);
            view.dispatchTouchEvent(event);
            event.recycle();
        }
        // 100 ms of looper time lets layout changes posted by the drag run.
        idle(editor, 100);
    }

    @Test
    public void editorOpensThePhotoUprightWithCanvasPaintPermissionDragAndCard() throws Exception {
        // Orientation 6 is a quarter turn clockwise: R G over B W becomes B R over W G, and 40 by
        // 20 becomes 20 by 40.
        ImageEditor editor = openEditor(photo(40, 20, 6));
        Bitmap shown = ((BitmapDrawable) ((ImageView) editor.findViewById(Ids.previewImage)).getDrawable()).getBitmap();
        assertEquals(20, shown.getWidth());
        assertEquals(40, shown.getHeight());
        assertEquals("BRWG", quarters(shown));
        assertNotNull(ImageEditor.getCanvas(editor));
        assertNotNull(ImageEditor.getPaint(editor));
        // The test treats -1 as a scale that was never computed.
        assertNotEquals(-1F, ImageEditor.getScale(editor), 0F);
        assertArrayEquals(new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, shadowOf(editor).getLastRequestedPermission().requestedPermissions);

        View caption = editor.findViewById(Ids.captionTv);
        float x = caption.getX();
        float y = caption.getY();
        drag(editor, caption, 30F, 40F);
        assertEquals(x + 30F, caption.getX(), 0.5F);
        assertEquals(y + 40F, caption.getY(), 0.5F);

        assertEquals(View.VISIBLE, editor.findViewById(Ids.addImagesCard).getVisibility());
        // The pref is read when an editor opens, so only the second editor, built after it is set,
        // hides the card.
        new AppPrefs(editor).setAddImage(true);
        assertEquals(View.GONE, openEditor(photo(40, 20, 0)).findViewById(Ids.addImagesCard).getVisibility());
    }

    @Test
    public void exifOrientationTurnsOrMirrorsThePhotoUpright() throws Exception {
        // Each row pairs an EXIF orientation with the upright quarters, e.g. 3 is a half turn
        // giving W B over G R.
        Object[][] cases = {{0, "RGBW"}, {1, "RGBW"}, {2, "GRWB"}, {3, "WBGR"}, {4, "BWRG"}, {6, "BRWG"}, {8, "GWRB"}};
        for (Object[] c : cases) {
            int orientation = (Integer) c[0];
            Uri uri = photo(40, 20, orientation);
            Bitmap decoded = BitmapFactory.decodeStream(RuntimeEnvironment.getApplication().getContentResolver().openInputStream(uri));
            Bitmap upright = BitmapUtils.instance.fixOrientation(decoded, uri, RuntimeEnvironment.getApplication());
            // Orientations 6 and 8 turn by a quarter, so the 40-wide photo comes back 20 wide; the
            // rest keep width 40.
            boolean turned = orientation == 6 || orientation == 8;
            assertEquals("orientation " + orientation, c[1], quarters(upright));
            assertEquals("orientation " + orientation, turned ? 20 : 40, upright.getWidth());
        }
        Uri uri = photo(40, 20, 6);
        // Counts this process's open file descriptors through /proc, so it needs a Linux host;
        // fewer than 10 new after 20 calls allows unrelated ones but not one kept per call.
        int open = new File("/proc/self/fd").list().length;
        for (int i = 0; i < 20; i++) {
            // A blank 4 by 4 bitmap keeps decoding out of the loop, so only reading the Uri's EXIF
            // can open files.
            BitmapUtils.instance.fixOrientation(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888), uri, RuntimeEnvironment.getApplication());
        }
        assertTrue("files left open", new File("/proc/self/fd").list().length - open < 10);
    }

    @Test
    public void tapOnThePhotoSlidesTheToolPanelAwayAndBack() throws Exception {
        ImageEditor editor = openEditor(photo(40, 20, 0));
        View panel = editor.findViewById(Ids.bottomPannel);
        editor.findViewById(Ids.previewImage).performClick();
        idle(editor, 1000);
        // After the first tap the panel sits a full screen height down, off screen; the second
        // brings it level with stubPannel.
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

        // Empty text changes nothing and keeps the dialog open; non-empty text is applied and
        // closes it.
        field.setText("");
        dialog.findViewById(Ids.createTv).performClick();
        assertEquals("Your caption", caption.getText().toString());
        assertTrue(dialog.isShowing());

        field.setText("Hello there");
        dialog.findViewById(Ids.createTv).performClick();
        assertEquals("Hello there", caption.getText().toString());
        assertFalse(dialog.isShowing());
    }

    /** A finger put down on the view at fraction of its width, and lifted there. */
    static void touchAt(View view, float fraction) {
        long now = SystemClock.uptimeMillis();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // Coordinates are view-local: fraction of the width across, half the height down; a
            // view not yet laid out puts every touch at x 0.
            MotionEvent event = MotionEvent.obtain(now, now, action, view.getWidth() * fraction, view.getHeight() / 2F, 0);
            view.dispatchTouchEvent(event);
            event.recycle();
        }
    }

    @Test
    public void colourPickedInThePopupGoesToCaptionAndPaint() throws Exception {
        ImageEditor editor = openEditor(photo(40, 20, 0));
        TextView caption = editor.findViewById(Ids.captionTv);
        for (int button : new int[] {1, 2}) {
            editor.findViewById(Ids.btColorChanger).performClick();
            ViewGroup popup = (ViewGroup) shadowOf(editor.getApplication()).getLatestPopupWindow().getContentView();
            // The popup is laid out during this idle, since touchAt reads its child's width.
            idle(editor, 100);
            // Child 0 is touched at a third of its width on the first pass and at its left edge on
            // the second, each followed by a click on child 1 or 2; afterwards caption and paint
            // must both be green.
            touchAt(popup.getChildAt(0), button == 1 ? 1F / 3F : 0F);
            popup.getChildAt(button).performClick();
        }
        assertEquals(Color.GREEN, caption.getCurrentTextColor());
        assertEquals(Color.GREEN, ImageEditor.getPaint(editor).getColor());
    }

    @Test
    public void fontPickedInTheListGoesToCaptionAndPaint() throws Exception {
        ImageEditor editor = openEditor(photo(40, 20, 0));
        TextView caption = editor.findViewById(Ids.captionTv);
        editor.findViewById(Ids.btFontChanger).performClick();
        Intent request = shadowOf(editor).getNextStartedActivity();
        // Robolectric doesn't launch the started intent, so the picker is built from it by hand.
        FontPickerActivity picker = Robolectric.buildActivity(FontPickerActivity.class, request).setup().get();
        RecyclerView list = picker.findViewById(Ids.rvFonts);
        // Waits up to 250 rounds of 20 ms real and 50 ms looper time for three rows; idling the
        // editor's looper runs the picker's tasks too, as they share it.
        for (int i = 0; i < 250 && list.getChildCount() < 3; i++) {
            Thread.sleep(20);
            idle(editor, 50);
        }
        assertEquals(View.GONE, picker.findViewById(Ids.pbFonts).getVisibility());
        Set<String> names = new HashSet<>();
        Set<Typeface> typefaces = new HashSet<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView row = list.getChildAt(i).findViewById(Ids.tvFontSample);
            names.add(row.getText().toString());
            typefaces.add(row.getTypeface());
        }
        assertEquals(Set.of("DejaVuSans", "DejaVuSansMono", "DejaVuSerif"), names);
        // Three distinct Typeface objects show each row is drawn in its own font.
        assertEquals(3, typefaces.size());

        Typeface before = caption.getTypeface();
        // A second picker from the same request is backed out of: cancelling must give
        // RESULT_CANCELED, and feeding that back must keep the caption's exact Typeface object.
        FontPickerActivity back = Robolectric.buildActivity(FontPickerActivity.class, request).setup().get();
        back.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(back).getResultCode());
        shadowOf(editor).receiveResult(request, Activity.RESULT_CANCELED, null);
        assertSame(before, caption.getTypeface());

        list.getChildAt(0).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        Intent result = shadowOf(picker).getResultIntent();
        // The extra is the row's shown name plus .ttf, e.g. DejaVuSerif gives DejaVuSerif.ttf.
        assertEquals(((TextView) list.getChildAt(0).findViewById(Ids.tvFontSample)).getText() + ".ttf", result.getStringExtra("FONT_RESULT"));
        shadowOf(editor).receiveResult(request, Activity.RESULT_OK, result);
        assertNotEquals(before, caption.getTypeface());
        // Caption and paint must hold one Typeface instance, so text drawn into the photo matches
        // the screen.
        assertSame(caption.getTypeface(), ImageEditor.getPaint(editor).getTypeface());
    }

    @Test
    public void adjustPanelRotatesAndZoomsTheCaption() throws Exception {
        ImageEditor editor = openEditor(photo(400, 200, 0));
        TextView caption = editor.findViewById(Ids.captionTv);
        View panel = editor.findViewById(Ids.adjustView);
        // btAdjust toggles the panel; the third click leaves it open, and the idle lays out the
        // seek bars for touchAt.
        editor.findViewById(Ids.btAdjust).performClick();
        assertEquals(View.VISIBLE, panel.getVisibility());
        editor.findViewById(Ids.btAdjust).performClick();
        assertEquals(View.GONE, panel.getVisibility());
        editor.findViewById(Ids.btAdjust).performClick();
        idle(editor, 100);

        touchAt(editor.findViewById(Ids.sbRotation), 0.5F);
        // A touch at the middle of the rotation bar turns the caption 90 degrees.
        assertEquals(90F, caption.getRotation(), 0.5F);
        touchAt(editor.findViewById(Ids.sbZoom), 0.5F);
        // The middle of the zoom bar gives half of 180 sp in pixels; the paint gets that divided
        // by the scale, so at scale 0.5 a 100-pixel caption is drawn 200 pixels tall into the
        // photo.
        float size = FontUtils.instance.spToPx(180F, editor) / 2F;
        assertEquals(size, caption.getTextSize(), 0.5F);
        assertEquals(size / ImageEditor.getScale(editor), ImageEditor.getPaint(editor).getTextSize(), 0.5F);

        float x = panel.getX();
        drag(editor, panel, -20F, -30F);
        assertEquals(x - 20F, panel.getX(), 0.5F);
        editor.findViewById(Ids.tvAdjustDone).performClick();
        assertEquals(View.GONE, panel.getVisibility());
    }

    @Test
    public void saveDrawsTheCaptionIntoThePhotoAndWritesItToTheAlbum() throws Exception {
        ImageEditor editor = openEditor(photo(400, 200, 0));
        View tools = editor.findViewById(Ids.bottomPannel);
        View save = editor.findViewById(Ids.savePannel);
        editor.findViewById(Ids.btFinish).performClick();
        assertEquals(View.GONE, tools.getVisibility());
        assertEquals(View.VISIBLE, save.getVisibility());
        editor.findViewById(Ids.btDiscard).performClick();
        assertEquals(View.VISIBLE, tools.getVisibility());
        assertEquals(View.GONE, save.getVisibility());

        TextView caption = editor.findViewById(Ids.captionTv);
        caption.setText("Hello");
        caption.setTextColor(Color.YELLOW);
        // Caption and paint are coloured separately, so both are set and the saved text's colour
        // is known whichever one the save draws with.
        ImageEditor.getPaint(editor).setColor(Color.YELLOW);
        // 100 ms lets the new text lay out so its position and baseline are current.
        idle(editor, 100);
        editor.findViewById(Ids.btFinish).performClick();
        editor.findViewById(Ids.btSave).performClick();
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Captions");
        // Polls until the tool panel is visible again, which the test takes as the end of the
        // save; the listing below then expects exactly one file.
        for (int i = 0; i < 250 && tools.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(20);
            idle(editor, 50);
        }
        File[] saved = folder.listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().endsWith(".png"));
        Intent scan = shadowOf(editor.getApplication()).getBroadcastIntents().get(0);
        assertEquals("android.intent.action.MEDIA_SCANNER_SCAN_FILE", scan.getAction());
        assertEquals(Uri.fromFile(saved[0]), scan.getData());
        assertEquals(View.VISIBLE, tools.getVisibility());
        assertEquals(View.GONE, save.getVisibility());
        TextView snackbar = editor.findViewById(com.google.android.material.R.id.snackbar_text);
        assertEquals("Image saved", snackbar.getText().toString());

        // the caption's place in the photo, mapped from the view as the editor maps it
        float scale = ImageEditor.getScale(editor);
        // Screen to photo: subtract the photo's offset in the view and divide by scale; e.g. x 60,
        // offset 10, scale 0.5 gives left 100.
        int left = (int) ((caption.getX() - ImageEditor.getOffsetX(editor)) / scale);
        int baseline = (int) ((caption.getY() + caption.getBaseline() - ImageEditor.getOffsetY(editor)) / scale);
        Bitmap written = BitmapFactory.decodeStream(new java.io.FileInputStream(saved[0]));
        // More than 20 yellow pixels in the 40 by 20 box above the baseline shows the text was
        // drawn there.
        assertTrue("yellow pixels: " + yellow(written, left, baseline), yellow(written, left, baseline) > 20);
        // Pixels 2 in from each corner of the 400 by 200 file still read R, G, B, W, so the photo
        // was saved unscaled and unmoved.
        assertEquals("RGBW", "" + letter(written.getPixel(2, 2)) + letter(written.getPixel(397, 2)) + letter(written.getPixel(2, 197)) + letter(written.getPixel(397, 197)));
        // the photo on screen stays without the caption, so a second save holds it once
        assertEquals(0, yellow(ImageEditor.getOriginalBitmap(editor), left, baseline));
        // openAlbum(1) waits for one shown cell, so the album must list exactly the saved file.
        assertEquals(1, AlbumViewerTest.openAlbum(1).getAdapter().getItemCount());
    }

    /** The yellow pixels in the 40 by 20 box whose bottom left corner is at left, baseline. */
    static int yellow(Bitmap bitmap, int left, int baseline) {
        int yellow = 0;
        // Both ranges are clamped to the bitmap, so a box partly outside counts only inside
        // pixels, and 0 when none overlap.
        for (int x = Math.max(0, left); x < Math.min(bitmap.getWidth(), left + 40); x++) {
            for (int y = Math.max(0, baseline - 20); y < Math.min(bitmap.getHeight(), baseline); y++) {
                int pixel = bitmap.getPixel(x, y);
                // A pixel counts when red and green are above 200 and blue is under 80; exact
                // Color.YELLOW passes.
                if (Color.red(pixel) > 200 && Color.green(pixel) > 200 && Color.blue(pixel) < 80) {
                    yellow++;
                }
            }
        }
        return yellow;
    }

    @Test
    public void saveThatFailsShowsNoSuccess() throws Exception {
        // The plain file named Captions is put in place before the editor opens, so the save
        // cannot write its file.
        AlbumViewerTest.fileInPlaceOfTheFolder();
        ImageEditor editor = openEditor(photo(400, 200, 0));
        editor.findViewById(Ids.btFinish).performClick();
        editor.findViewById(Ids.btSave).performClick();
        // 25 rounds of 20 ms real and 50 ms looper time let the failing save finish before
        // checking that no snackbar appeared and the save panel stayed.
        for (int i = 0; i < 25; i++) {
            Thread.sleep(20);
            idle(editor, 50);
        }
        assertNull(editor.findViewById(com.google.android.material.R.id.snackbar_text));
        assertEquals(View.VISIBLE, editor.findViewById(Ids.savePannel).getVisibility());
    }

    @After
    public void sellNothing() {
        // Runs after every test, putting the billing answer back to 1 so the 0 set in the overlay
        // test doesn't carry over.
        BillingClient.answerForTest(1);
    }

    @Test
    public void overlayIsBoughtThenPickedPlacedOrDropped() throws Exception {
        MockWebServer server = new MockWebServer();
        // Both URLs point at one server, so its requests are taken in the order the app sends
        // them.
        System.setProperty("bridelix.promoUrl", server.url("/").toString());
        System.setProperty("bridelix.pushUrl", server.url("/").toString());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ImageEditor editor = openEditor(photo(400, 200, 0));
        View card = editor.findViewById(Ids.addImagesCard);
        ImageView overlay = editor.findViewById(Ids.previewImage2);

        // With a 404 queued, the tap must send exactly one request, keep the pref false, start no
        // picker and hide the card.
        server.enqueue(new MockResponse().setResponseCode(404));
        editor.findViewById(Ids.IWantTv).performClick();
        assertEquals(View.GONE, card.getVisibility());
        assertEquals("/promote/4IDVSzqNn1LUlsdUPIyJ", server.takeRequest(5, TimeUnit.SECONDS).getPath());
        assertNull(server.takeRequest(300, TimeUnit.MILLISECONDS));
        assertFalse(new AppPrefs(editor).getAddImage());
        assertNull(shadowOf(editor).getNextStartedActivity());
        editor.findViewById(Ids.gotItTv).performClick();
        idle(editor, 1000);
        // After gotIt and 1 s of looper time the card rests 100 pixels past the screen's right
        // edge.
        assertEquals(editor.getResources().getDisplayMetrics().widthPixels + 100, card.getX(), 0.5F);

        // Billing answer 0 and a response with Captions false are queued; the first request is
        // taken unread, and the second must be the push POST.
        BillingClient.answerForTest(0);
        server.enqueue(new MockResponse().setBody("{\"fields\": {\"Captions\": {\"booleanValue\": false}}}"));
        server.enqueue(new MockResponse());
        editor.findViewById(Ids.btAdjust).performClick();
        editor.findViewById(Ids.tvAddImage).performClick();
        server.takeRequest(5, TimeUnit.SECONDS);
        RecordedRequest push = server.takeRequest(5, TimeUnit.SECONDS);
        assertEquals("POST /sendPush", push.getMethod() + " " + push.getPath());
        assertEquals("{\"appName\":\"Captions\"}", push.getBody().readUtf8());
        // Only sleeps, without advancing the main looper, so the pref must be set off the main
        // looper within 5 s.
        for (int i = 0; i < 250 && !new AppPrefs(editor).getAddImage(); i++) {
            Thread.sleep(20);
        }
        assertTrue(new AppPrefs(editor).getAddImage());
        assertTrue(ShadowLog.getLogsForTag("zpurchase").stream().anyMatch(log -> log.msg.equals("product consumed!")));
        server.shutdown();

        editor.findViewById(Ids.btFontChanger).performClick();
        // Delivers a font result directly, without a picker, so the overlay steps can check the
        // typeface stays.
        shadowOf(editor).receiveResult(shadowOf(editor).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("FONT_RESULT", "DejaVuSerif.ttf"));
        Typeface font = ImageEditor.getPaint(editor).getTypeface();
        Bitmap photo = ImageEditor.getOriginalBitmap(editor);
        // Runs once discarding and once saving an overlay; photo is the editor's own bitmap, so
        // sameAs against a copy shows whether its pixels changed in place.
        for (int id : new int[] {Ids.btImageDiscard, Ids.btImageSave}) {
            Bitmap before = photo.copy(Bitmap.Config.ARGB_8888, false);
            editor.findViewById(Ids.IWantTv).performClick();
            Intent pick = shadowOf(editor).getNextStartedActivity();
            assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
            shadowOf(editor).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo(200, 100, 3)));
            idle(editor, 500);
            assertNotNull(((BitmapDrawable) overlay.getDrawable()).getBitmap());
            // Picking an overlay must keep the font chosen earlier on the paint.
            assertSame(font, ImageEditor.getPaint(editor).getTypeface());
            float y = overlay.getY();
            drag(editor, overlay, 0F, 100F);
            assertEquals(y + 100F, overlay.getY(), 0.5F);
            editor.findViewById(id).performClick();
            assertNull(((BitmapDrawable) overlay.getDrawable()).getBitmap());
            // Discard leaves the pixels equal and save changes them; both clear the overlay's
            // bitmap.
            assertEquals(id == Ids.btImageDiscard, photo.sameAs(before));
        }
        Bitmap placed = photo.copy(Bitmap.Config.ARGB_8888, false);
        editor.findViewById(Ids.btImageSave).performClick();
        assertTrue(photo.sameAs(placed));
        // the overlay, turned a half turn (white quarter first), scaled to the photo's width at its place
        int top = (int) ((overlay.getY() - ImageEditor.getOffsetY(editor)) / ImageEditor.getScale(editor));
        assertEquals('R', letter(photo.getPixel(2, top - 5)));
        assertEquals('W', letter(photo.getPixel(2, top + 5)));
        assertEquals('B', letter(photo.getPixel(397, top + 5)));
    }
}
