/*
 * Entry screen with two actions: add an image or view saved images. onCreate animates the text
 * views in and wires each action through a FunctionClickListener around a small Function1. Adding
 * opens a GET_CONTENT picker for images; an OK result that carries a URI opens ImageEditor with
 * that URI. Viewing needs WRITE_EXTERNAL_STORAGE: without it, a permission request is made, and
 * onRequestPermissionsResult opens AlbumViewer once the permission is held.
 */
package bridelix.instacaptions.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import java.util.HashMap;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import bridelix.animator.AnimationRunner;
import bridelix.animator.animations.Animation;
import bridelix.animator.animations.FadeAnimation;
import bridelix.animator.animations.SlideAnimation;
import bridelix.instacaptions.R;

public final class MainActivity extends Activity {
    /**
     * Request code that links the picker launch to onActivityResult; only equality between the two
     * matters.
     */
    private final int imageRequestCode = 123;
    /**
     * Sent with the storage permission request; the result handler does not compare it.
     */
    private final int permissionRequestCode = 777;
    private HashMap viewCache;

    /**
     * Each call returns a new handler whose invoke passes the view to onClick and returns
     * Unit.INSTANCE, the non-null value FunctionClickListener requires.
     */
    private final Function1<View, Unit> createPickImageHandler() {
        final class PickImageHandler extends Lambda implements Function1 {
            PickImageHandler() {
                // Lambda's constructor takes the function's arity, which is one argument here.
                super(1);
            }

            @Override
            public Object invoke(Object view) {
                this.onClick((View) view);
                return Unit.INSTANCE;
            }

            public final void onClick(View it) {
                Intrinsics.checkParameterIsNotNull(it, "it");
                MainActivity.this.openImagePicker();
            }
        }
        return new PickImageHandler();
    }

    private final Function1<View, Unit> createViewImagesHandler() {
        final class ViewImagesHandler extends Lambda implements Function1 {
            ViewImagesHandler() {
                super(1);
            }

            @Override
            public Object invoke(Object view) {
                this.onClick((View) view);
                return Unit.INSTANCE;
            }

            public final void onClick(View it) {
                Intrinsics.checkParameterIsNotNull(it, "it");
                // Without the permission, this click does not open the album; the album opens from
                // onRequestPermissionsResult if the user grants it.
                if (!MainActivity.this.hasStoragePermission()) {
                    MainActivity.this.requestStoragePermissionFromUser();
                } else {
                    MainActivity.this.openAlbumViewer();
                }

            }
        }
        return new ViewImagesHandler();
    }

    private final void animateViews() {
        AnimationRunner runner = new AnimationRunner();
        TextView descriptionTv = (TextView) this.findCachedView(R.id.descriptionTv);
        Intrinsics.checkExpressionValueIsNotNull(descriptionTv, "descriptionTv");
        // Fades the description to alpha 1.0 over 330 ms; the runner that then returns is the one
        // the slides are chained on.
        AnimationRunner afterFade = runner.then((Animation) (new FadeAnimation(descriptionTv, 1.0F, 330L)));
        TextView addImageTv = (TextView) this.findCachedView(R.id.addImageTv);
        Intrinsics.checkExpressionValueIsNotNull(addImageTv, "addImageTv");
        TextView viewImagesTv =
                (TextView) this.findCachedView(R.id.viewImagesTv);
        Intrinsics.checkExpressionValueIsNotNull(viewImagesTv, "viewImagesTv");
        // Both buttons slide from the bottom edge over 720 ms, joined with with; nothing animates
        // until start is called.
        afterFade.then((Animation) (new SlideAnimation((View) addImageTv,
                SlideAnimation.Edge.BOTTOM, 720L)))
                .with((Animation) (new SlideAnimation((View) viewImagesTv,
                        SlideAnimation.Edge.BOTTOM, 720L)))
                .start();
    }

    private final void requestStoragePermissionFromUser() {
        int permissionRequestCode = this.permissionRequestCode;
        // Only write access is requested, the same permission string that hasStoragePermission
        // checks.
        String[] permissions = new String[] {"android.permission.WRITE_EXTERNAL_STORAGE"};
        androidx.core.app.ActivityCompat
                .requestPermissions(this, permissions, permissionRequestCode);
    }

    private final void openAlbumViewer() {
        Intent intent = new Intent((Context) this, AlbumViewer.class);
        this.startActivity(intent);
    }

    private final boolean hasStoragePermission() {
        // True only when the check returns PERMISSION_GRANTED; any other value, including a
        // denial, gives false.
        return this.checkCallingOrSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED;
    }

    private final void openImagePicker() {
        Intent photoPicker = new Intent();
        photoPicker.setType("image/*");
        photoPicker.setAction("android.intent.action.GET_CONTENT");
        this.startActivityForResult(photoPicker, this.imageRequestCode);
    }

    // Looks up views by id once and caches them.
    public View findCachedView(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View view = (View) this.viewCache.get(id);
        if (view == null) {
            view = this.findViewById(id);
            this.viewCache.put(id, view);
        }

        return view;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed pick is ignored.
        if (resultCode != RESULT_OK) {
            return;
        } else if (requestCode == this.imageRequestCode && data != null) {
            Uri selectedImage = data.getData();
            // A result without a URI is ignored; otherwise the URI becomes the data of the intent
            // that starts ImageEditor.
            if (selectedImage != null) {
                Intent intent = new Intent((Context) this, ImageEditor.class);
                intent.setData(selectedImage);
                this.startActivity(intent);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_main);
        // The views found here are cached, so the lookups for the click listeners below reuse
        // them.
        this.animateViews();
        TextView addImageTv = (TextView) this.findCachedView(R.id.addImageTv);
        Function1<View, Unit> pickImageHandler = this.createPickImageHandler();
        addImageTv.setOnClickListener(new FunctionClickListener(pickImageHandler));
        TextView viewImagesTv = (TextView) this.findCachedView(R.id.viewImagesTv);
        Function1<View, Unit> viewImagesHandler = this.createViewImagesHandler();
        viewImagesTv.setOnClickListener(new FunctionClickListener(viewImagesHandler));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Intrinsics.checkParameterIsNotNull(permissions, "permissions");
        Intrinsics.checkParameterIsNotNull(grantResults, "grantResults");
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The grant results are not read; the permission is checked directly, so a denial leaves
        // the screen as it is and a grant opens the album at once.
        if (this.hasStoragePermission()) {
            this.openAlbumViewer();
        }

    }
}
