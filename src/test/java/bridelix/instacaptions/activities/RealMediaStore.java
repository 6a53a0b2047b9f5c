package bridelix.instacaptions.activities;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * The host's part: Robolectric's own shadow answers MediaStore.Images.Media.getBitmap with a blank
 * 100x100 bitmap; this one runs the platform's code, which decodes the Uri's stream.
 */
@Implements(MediaStore.Images.Media.class)
public class RealMediaStore {
    @Implementation
    protected static Bitmap getBitmap(ContentResolver resolver, Uri uri) {
        return Shadow.directlyOn(MediaStore.Images.Media.class, "getBitmap",
                ClassParameter.from(ContentResolver.class, resolver), ClassParameter.from(Uri.class, uri));
    }
}
