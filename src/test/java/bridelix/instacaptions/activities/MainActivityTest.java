package bridelix.instacaptions.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import bridelix.instacaptions.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /** Starts the activity that the manifest names as the launcher. */
    public static Activity launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(launcher, intent).setup().get();
    }

    @Test
    public void startScreenShowsDescriptionAndBothButtonsOnceAnimated() throws Exception {
        Activity activity = launch();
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
}
