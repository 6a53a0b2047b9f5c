package bridelix.instacaptions.media;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Environment;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;

import androidx.exifinterface.media.ExifInterface;

import bridelix.instacaptions.R;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

/**
 * Handles bitmap functions such as rotating, flipping and saving.
 */
public final class BitmapUtils {

    /**
     * returns the instance of [BitmapUtils]
     *
     * @return [BitmapUtils]
     */
    public static final BitmapUtils instance = new BitmapUtils();

    private BitmapUtils() {
    }

    /**
     * rotates a [Bitmap]
     *
     * @param bitmap bitmap to rotate
     * @param rotation rotations
     * @return rotated bitmap
     */
    private Bitmap rotate(Bitmap bitmap, float rotation) {
        Matrix matrix = new Matrix();
        matrix.postRotate(rotation);
        // Builds a new bitmap and leaves the source untouched. For 90 and 270 degrees, width and
        // height swap. The true flag filters the result for smoother edges.
        Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                bitmap.getHeight(),
                matrix, true);
        Intrinsics.checkExpressionValueIsNotNull(rotated, "Bitmap.createBitmap(bitm…map.height, matrix, true)");
        return rotated;
    }

    /**
     * flips a [Bitmap]
     *
     * @param bitmap to flip
     * @param horizontal if the bitmap is flipped horizontally
     * @param vertical if the bitmap is flipped vertically
     * @return flipped bitmap
     */
    private Bitmap flip(Bitmap bitmap, boolean horizontal, boolean vertical) {
        Matrix matrix = new Matrix();
        // A scale of -1 mirrors that axis and 1 keeps it. On a fresh identity matrix, preScale
        // acts the same as a plain scale.
        matrix.preScale(horizontal ? -1.0F : 1.0F, vertical ? -1.0F : 1.0F);
        Bitmap flipped = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                bitmap.getHeight(),
                matrix, true);
        Intrinsics.checkExpressionValueIsNotNull(flipped, "Bitmap.createBitmap(bitm…map.height, matrix, true)");
        return flipped;
    }

    /**
     * list all the files in a folder of {@link Environment#DIRECTORY_DCIM}/{name}
     *
     * @param name name to get all the files in
     * @return array of files contained in 'name'
     */
    public final Single<File[]> listFiles(String name) {
        Intrinsics.checkParameterIsNotNull(name, "name");
        Single<File[]> singleVar = Single.create(
                new SingleOnSubscribe<File[]>() {
                    @Override
                    public void subscribe(SingleEmitter<File[]> it) {
                        Intrinsics.checkParameterIsNotNull(it, "it");
                        String path = Environment
                                .getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
                                .getAbsolutePath();
                        File dir = new File(path, name);

                        // A missing folder gives an empty array instead of an error.
                        // File.listFiles returns null when the path is not a readable directory,
                        // and that value is passed on as is.
                        if(dir.exists()) {
                            it.onSuccess(dir.listFiles());
                        }else {
                            it.onSuccess(new File[]{});
                        }
                    }
                });

        Intrinsics.checkExpressionValueIsNotNull(singleVar, "Single.create {\n        …)\n            }\n        }");
        return singleVar;
    }

    /**
     * flips or rotates a bitmap to correct its orientation according to EXIF data
     *
     * @param bitmap bitmap to correct orientation on
     * @param uri original uri of the image where the EXIF data will be loaded from
     * @param context [Context] to reference
     * @return corrected orientation [Bitmap]
     */
    public final Bitmap fixOrientation(Bitmap bitmap, Uri uri, Context context) throws IOException {
        Intrinsics.checkParameterIsNotNull(context, "context");
        // A null bitmap or uri gives null instead of a bitmap.
        if (bitmap != null && uri != null) {
            ExifInterface exif;
            try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                exif = new ExifInterface(in);
            }
            // Values follow the EXIF Orientation tag, with 1 (no change) as the fallback. Only 2,
            // 3, 4, 6 and 8 are handled. Every other value, including the mirror-plus-rotate cases
            // 5 and 7, returns the bitmap unchanged.
            int orientation = exif.getAttributeInt("Orientation", 1);
            Bitmap result;
            switch(orientation) {
                case 2:
                    result = instance.flip(bitmap, true, false);
                    break;
                case 3:
                    result = instance.rotate(bitmap, 180.0F);
                    break;
                case 4:
                    result = instance.flip(bitmap, false, true);
                    break;
                case 6:
                    // Positive Matrix angles turn clockwise on screen, so 6 gets a quarter turn
                    // clockwise and 8 gets three quarters.
                    result = instance.rotate(bitmap, 90.0F);
                    break;
                case 8:
                    result = instance.rotate(bitmap, 270.0F);
                    break;
                default:
                    result = bitmap;
            }

            return result;
        } else {
            return null;
        }
    }

    /**
     * saves a [Bitmap] as a file to
     * {@link Environment#DIRECTORY_DCIM}/{app name}/{current time}.png
     *
     * @param context current context to reference
     * @param bitmap bitmap to save
     * @param listener listener for the result of the saving
     */
    public final void saveBitmap(Context context, Bitmap bitmap, Function1<? super Boolean, Unit> listener) {
        Intrinsics.checkParameterIsNotNull(listener, "listener");
        (new Thread((Runnable)(new Runnable() {
            public final void run() {
                try {
                    // A null context ends the thread without calling the listener.
                    if (context == null) {
                        return;
                    } else {
                        String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath();
                        String name = context.getString(R.string.app_name);
                        File dir = new File(path, name);
                        dir.mkdir();
                        // The name is Date.toString of the current time, so it contains spaces and
                        // colons. Two saves within the same second get the same name, and the
                        // second overwrites the first.
                        String fileName = Calendar.getInstance().getTime().toString() + ".png";
                        File file = new File(dir, fileName);
                        file.createNewFile();
                        FileOutputStream stream = (FileOutputStream)null;

                        boolean save = false;
                        try {
                            stream = new FileOutputStream(file);
                            // No bitmap, or one that fails to compress, is reported as not saved.
                            if (bitmap != null) {
                                save = bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                            }
                        }catch (Exception exception) {
                            exception.printStackTrace();
                        }
                        finally {
                            if (stream != null) {
                                stream.close();
                            }

                            // The media scan broadcast is sent in finally, so the file is
                            // announced whether or not writing succeeded.
                            context.sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", Uri.fromFile(file)));
                        }
                        listener.invoke(save);

                    }
                } catch (IOException e) {
                    // The file could not be made or closed, for example without storage access
                    listener.invoke(false);
                }
            }
        }))).start();
    }
}
