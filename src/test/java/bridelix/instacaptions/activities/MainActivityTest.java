/*
 * Robolectric tests for the launcher screen: launch() finds the launcher activity through the
 * package manager and brings it to the resumed state, and each test then drives its views through
 * shadows. One test checks the start screen once its animations have run. One checks that Add
 * image asks for an image and opens the editor only for an OK result that carries a Uri. One
 * checks that View images requests storage permission before the album opens, and that the album
 * opens after the grant.
 */
package bridelix.instacaptions.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import bridelix.instacaptions.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /** Starts the activity that the manifest names as the launcher. */
    public static Activity launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The class name comes from the launch intent's component; asSubclass throws
        // ClassCastException if that class is not an Activity.
        Class<? extends Activity> launcher = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() runs the lifecycle through create, start, resume and visible, so click listeners
        // and layouts exist before any test touches a view.
        return Robolectric.buildActivity(launcher, intent).setup().get();
    }

    @Test
    public void startScreenShowsDescriptionAndBothButtonsOnceAnimated() throws Exception {
        Activity activity = launch();
        // Robolectric's main looper is paused, so the clock is advanced 2 seconds to let posted
        // animations run to their end before alpha and translation are read.
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofSeconds(2));

        TextView description = activity.findViewById(R.id.descriptionTv);
        assertEquals("Put a caption on a photo and save it.", description.getText().toString());
        assertEquals(1F, description.getAlpha(), 0.001F);
        for (int id : new int[] {R.id.addImageTv, R.id.viewImagesTv}) {
            View button = activity.findViewById(id);
            assertEquals(View.VISIBLE, button.getVisibility());
            assertEquals(0F, button.getTranslationY(), 0.001F);
        }
        assertEquals("Add image", ((TextView) activity.findViewById(R.id.addImageTv)).getText().toString());
        assertEquals("View images", ((TextView) activity.findViewById(R.id.viewImagesTv)).getText().toString());
    }

    @Test
    public void addImagePicksAPhotoAndOpensTheEditorWithIt() throws Exception {
        Activity activity = launch();
        ShadowActivity shadow = shadowOf(activity);
        activity.findViewById(R.id.addImageTv).performClick();
        Intent pick = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("image/*", pick.getType());

        shadow.receiveResult(pick, Activity.RESULT_CANCELED, new Intent().setData(Uri.parse("file:///a.jpg")));
        shadow.receiveResult(pick, Activity.RESULT_OK, new Intent());
        assertNull(shadow.getNextStartedActivity());

        Uri photo = Uri.parse("file:///photo.jpg");
        shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo));
        Intent editor = shadow.getNextStartedActivity();
        assertEquals(ImageEditor.class.getName(), editor.getComponent().getClassName());
        assertEquals(photo, editor.getData());
    }

    @Test
    public void viewImagesAsksForStorageThenOpensTheAlbum() throws Exception {
        Activity activity = launch();
        ShadowActivity shadow = shadowOf(activity);
        String[] storage = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        activity.findViewById(R.id.viewImagesTv).performClick();
        assertArrayEquals(storage, shadow.getLastRequestedPermission().requestedPermissions);
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadow.getNextStartedActivity().getAction());
        assertNull(shadow.getNextStartedActivity());

        // The grant is recorded before the callback runs, and 0 in grantResults is
        // PERMISSION_GRANTED.
        shadowOf(activity.getApplication()).grantPermissions(storage);
        activity.onRequestPermissionsResult(shadow.getLastRequestedPermission().requestCode, storage, new int[] {0});
        assertEquals(AlbumViewer.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());

        // With the permission already held, the second click leads straight to the album.
        activity.findViewById(R.id.viewImagesTv).performClick();
        assertEquals(AlbumViewer.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
    }
}
