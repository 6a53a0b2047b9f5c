/*
 * Lets the user place a draggable, rotatable text caption on a photo, optionally merge a second
 * picked image into it, and save the result. onCreate wires the controls and passes the launching
 * Intent to onImagePicked: the first image loaded becomes originalBitmap with a Canvas over it,
 * and later picks become the overlay in previewBitmap. setupInitialMatrix reads the preview
 * ImageView's matrix after layout into scale, offsetX and offsetY, and every conversion from view
 * to bitmap pixels subtracts those offsets and divides by that scale. The shared paint follows the
 * caption view's colour, typeface and size, held in bitmap pixels, and is used both for drawing
 * the caption into a saved copy and for merging the overlay into the main image. onActivityResult
 * sends picker results to onImagePicked or onFontPicked by request code.
 */
package bridelix.instacaptions.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;

import com.github.florent37.androidslidr.Slidr;
import com.google.android.material.snackbar.Snackbar;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.HashMap;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import top.defaults.colorpicker.f;

import bridelix.animator.AnimationRunner;
import bridelix.animator.animations.Animation;
import bridelix.animator.animations.SlideAnimation;
import bridelix.permission.PurchaseManager;
import bridelix.instacaptions.InstacaptionsResources;
import bridelix.instacaptions.R;
import bridelix.instacaptions.activities.dialog.TextEditDialog;
import bridelix.instacaptions.media.AnimationHelper;
import bridelix.instacaptions.media.BitmapUtils;
import bridelix.instacaptions.media.FontUtils;
import bridelix.instacaptions.prefs.AppPrefs;
import bridelix.instacaptions.views.CustomTextView;

public final class ImageEditor extends Activity {
    /**
     * This is the zoom slider's upper bound before spToPx conversion.
     */
    private final float maxTextSize = 180.0F;

    /**
     * Request code for the system image picker; onActivityResult passes results carrying it to
     * onImagePicked.
     */
    private final int imageRequestCode = 123;

    /**
     * Request code for FontPickerActivity; onActivityResult passes results carrying it to
     * onFontPicked.
     */
    private final int fontRequestCode = 124;

    /**
     * Request code sent with the storage permission request in requestStoragePermission.
     */
    private final int storagePermissionRequestCode = 383;
    /**
     * Configured in onCreate, where its result callback stores the add-image flag in AppPrefs;
     * checkPurchased is called whenever that flag is still false.
     */
    private final PurchaseManager purchaseManager = new PurchaseManager();

    /**
     * togglePanel flips this before reading it, so because it starts true, the first tap on the
     * preview hides the panel.
     */
    private boolean bottomPanelShown = true;

    /**
     * This is the main image. The canvas draws into it directly, so overlay saves change its
     * pixels for good; save draws the caption into a copy.
     */
    private Bitmap originalBitmap;

    /**
     * Overlay image, set by setPreviewBitmap and nulled by clearImagePreview; it is non-null only
     * while an overlay waits to be saved or discarded.
     */
    private Bitmap previewBitmap;

    /**
     * Wraps originalBitmap and is null until a main image loads, which is why every draw through
     * it is null-checked.
     */
    private Canvas canvas;

    /**
     * Shared by caption saves and overlay saves. Its text size is in bitmap pixels, so it is the
     * caption's on-screen size divided by scale.
     */
    private Paint paint;

    // Scale and translation of the main preview's image matrix; -1 until measured
    private float scale = -1.0F;

    private float offsetX = -1.0F;

    private float offsetY = -1.0F;

    // Distance between the touch point and the dragged view's position
    private float dragOffsetX;

    private float dragOffsetY;

    /**
     * Maps view ids to views and is filled lazily by findCachedView. A null result is stored too,
     * but it reads back as absent, so that id is looked up again on the next call.
     */
    private HashMap viewCache;

    /**
     * Needs the layout from setContentView already in place, because each setup step casts and
     * uses the views found by id.
     */
    private final void setupControls() {
        setupFinishButton();
        setupFontButton();
        setupTextButton();
        setupColorButton();
        setupSaveButton();
        setupDiscardButton();
        setupImageDiscardButton();
        setupImageSaveButton();
        ((ImageView)findCachedView(InstacaptionsResources.Ids.previewImage)).setOnClickListener((View.OnClickListener)new View.OnClickListener() {
            @Override
            public final void onClick(View param1View) {
                ImageEditor.this.togglePanel();
            }
        });
    }

    /**
     * Used both for the launching Intent and for picker results. With no main image yet, the
     * picked image becomes the main image; once one exists, it becomes the overlay.
     */
    private final void onImagePicked(Intent paramIntent) {
        Uri uri;
        // A null Intent gives a null Uri. Any exception from loading is swallowed by the empty
        // catch below, so a failed load leaves the editor unchanged.
        if (paramIntent != null) {
            uri = paramIntent.getData();
        } else {
            uri = null;
        }
        try {
            Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
            if (this.originalBitmap != null) {
                // A main image is already loaded, so the picked one becomes the overlay
                setPreviewBitmap(uri, bitmap);
            } else {
                BitmapUtils bitmapUtils = BitmapUtils.instance;
                // A mutable ARGB_8888 copy is needed because a Canvas can only draw into a mutable
                // bitmap, and the decoded source is recycled below.
                Bitmap bitmap1 = bitmap.copy(Bitmap.Config.ARGB_8888, true);
                Context context = getApplicationContext();
                this.originalBitmap = bitmapUtils.fixOrientation(bitmap1, uri, context);
                ((ImageView)findCachedView(InstacaptionsResources.Ids.previewImage)).setImageBitmap(this.originalBitmap);
                // The canvas and paint are made for the main image only, so an overlay keeps the
                // caption's typeface and size.
                this.canvas = new Canvas(this.originalBitmap);
                this.paint = new Paint();
                // Must follow setImageBitmap, since the scale and offsets come from the matrix the
                // ImageView computes for this bitmap.
                setupInitialMatrix();
            }
            // Both branches hand copies onward, so the bitmap returned by getBitmap is no longer
            // needed once they finish.
            bitmap.recycle();
            return;
        } catch (Exception exception) {}
    }

    /**
     * Opens TextEditDialog with the caption's current text. The listener writes the new text into
     * the caption view and closes the dialog, and the caption save then draws whatever text the
     * view holds.
     */
    private final void setupTextButton() {
        ((Button)findCachedView(InstacaptionsResources.Ids.btTextChanger)).setOnClickListener((View.OnClickListener)new View.OnClickListener() {
            @Override
            public final void onClick(View param1View) {
                Context context = (Context) ImageEditor.this;
                CustomTextView customTextView = (CustomTextView)ImageEditor.this.findCachedView(InstacaptionsResources.Ids.captionTv);
                CharSequence charSequence = customTextView.getText();
                // Declared final so the listener below can dismiss this same dialog.
                final TextEditDialog textEditDialog = new TextEditDialog(context, charSequence);
                ((TextEditDialog)textEditDialog).setListener(new Function1<String, Unit>() {
                    @Override
                    public Unit invoke(String param2String) {
                        onTextChanged(param2String);
                        return Unit.INSTANCE;
                    }

                    public final void onTextChanged(String param2String) {
                        CustomTextView customTextView = (CustomTextView)ImageEditor.this.findCachedView(InstacaptionsResources.Ids.captionTv);
                        customTextView.setText(param2String);
                        textEditDialog.dismiss();
                    }
                });
                textEditDialog.show();
            }
        });
    }

    /**
     * Opens a colour picker popup seeded with the caption's current text colour and labelled with
     * "Cancel".
     */
    private final void setupColorButton() {
        ((Button)findCachedView(InstacaptionsResources.Ids.btColorChanger)).setOnClickListener((View.OnClickListener)new View.OnClickListener() {
            @Override
            public final void onClick(View param1View) {
                f.a_2 builder = new f.a_2((Context)ImageEditor.this);
                CustomTextView customTextView = (CustomTextView)ImageEditor.this.findCachedView(InstacaptionsResources.Ids.captionTv);
                f.a_2 builder1 = builder.a(customTextView.getCurrentTextColor()).a(true).c(false).a("Cancel");
                f popup = builder1.b(true).a();
                ConstraintLayout constraintLayout = (ConstraintLayout)ImageEditor.this.findCachedView(InstacaptionsResources.Ids.container);
                // The popup is anchored on the root container. The two-argument callback ignores
                // changes, and only the one-argument callback applies the chosen colour.
                popup.a(constraintLayout, new f.b_2() {
                    @Override
                    public void a(int param2Int, boolean param2Boolean) {}

                    @Override
                    public void a(int param2Int) {
                        ((CustomTextView)ImageEditor.this.findCachedView(InstacaptionsResources.Ids.captionTv)).setTextColor(param2Int);
                        // Before a main image loads, paint is null and only the view changes.
                        // setupInitialMatrix later copies the view's colour into the new paint, so
                        // the two still agree.
                        Paint paint = ImageEditor.getPaint(ImageEditor.this);
                        if (paint != null)
                            paint.setColor(param2Int);
                    }
                });
            }
        });
    }

    /**
     * The save panel's Save button draws the caption into a copy of the main image, at the
     * caption's place, rotation, colour and size, then hands the copy to BitmapUtils.saveBitmap.
     */
    private final void setupSaveButton() {
        ((Button)findCachedView(InstacaptionsResources.Ids.btSave)).setOnClickListener((View.OnClickListener)new View.OnClickListener() {
            @Override
            public final void onClick(View param1View) {
                // The caption is drawn into a copy of the main image, so the photo on screen stays
                // without it and each save holds the caption once.
                Bitmap original = ImageEditor.getOriginalBitmap(ImageEditor.this);
                // With no main image, captioned and canvas are both null, the drawing steps are
                // skipped, and saveBitmap receives null.
                final Bitmap captioned = original != null ? original.copy(Bitmap.Config.ARGB_8888, true) : null;
                Canvas canvas = captioned != null ? new Canvas(captioned) : null;
                // Rotate around the caption's centre, mapped from view to bitmap coordinates
                if (canvas != null) {
                    CustomTextView customTextView = (CustomTextView)ImageEditor.this.findCachedView(InstacaptionsResources.Ids.captionTv);
                    float rotation = customTextView.getRotation();
                    // Worked example: caption x 200, offsetX 40, width 100 and scale 0.5 give
                    // pivotX (200 - 40 + 50) / 0.5 = 420 bitmap pixels. The centre is used as the
                    // pivot because a View rotates about its centre by default.
                    float pivotX = (customTextView.getX() - ImageEditor.getOffsetX(ImageEditor.this) + customTextView.getWidth() / 2.0F) / ImageEditor.getScale(ImageEditor.this);
                    float pivotY = (customTextView.getY() - ImageEditor.getOffsetY(ImageEditor.this) + customTextView.getHeight() / 2.0F) / ImageEditor.getScale(ImageEditor.this);
                    // The rotation must be set before drawText, because a canvas transform only
                    // affects what is drawn after it.
                    canvas.rotate(rotation, pivotX, pivotY);
                }
                if (canvas != null) {
                    CustomTextView customTextView = (CustomTextView)ImageEditor.this.findCachedView(InstacaptionsResources.Ids.captionTv);
                    String text = customTextView.getText().toString();
                    float x = (customTextView.getX() - ImageEditor.getOffsetX(ImageEditor.this)) / ImageEditor.getScale(ImageEditor.this);
                    // drawText takes the baseline as y, so the view's baseline is added to its
                    // top. Example: y 300, baseline 50, offsetY 100 and scale 0.5 give (300 + 50 -
                    // 100) / 0.5 = 500.
                    float y = (customTextView.getY() + customTextView.getBaseline() - ImageEditor.getOffsetY(ImageEditor.this)) / ImageEditor.getScale(ImageEditor.this);
                    // The paint's size already equals the view's size divided by scale, so the
                    // text fills the same share of the image as it does on screen.
                    canvas.drawText(text, x, y, ImageEditor.getPaint(ImageEditor.this));
                }
                // The result callback changes views only through runOnUiThread, so it works
                // whichever thread saveBitmap reports from.
                BitmapUtils.instance.saveBitmap(ImageEditor.this.getApplicationContext(), captioned, new Function1<Boolean, Unit>() {
                    @Override
                    public Unit invoke(Boolean param2Object) {
                        onResult(param2Object.booleanValue());
                        return Unit.INSTANCE;
                    }

                    public final void onResult(boolean param2Boolean) {
                        // A failed save shows no success and keeps the save panel.
                        if (!param2Boolean)
                            return;
                        ImageEditor.this.runOnUiThread(new Runnable() {
                            @Override
                            public final void run() {
                                // On success, a snackbar confirms the save and the bottom panel
                                // returns in place of the save panel (0 is View.VISIBLE, 8 is
                                // View.GONE).
                                Snackbar.make(ImageEditor.this.findCachedView(InstacaptionsResources.Ids.container), ImageEditor.this.getString(R.string.image_saved), Snackbar.LENGTH_LONG).show();
                                ConstraintLayout constraintLayout = (ConstraintLayout)ImageEditor.this.findCachedView(InstacaptionsResources.Ids.bottomPannel);
                                constraintLayout.setVisibility(0);
                                constraintLayout = (ConstraintLayout)ImageEditor.this.findCachedView(InstacaptionsResources.Ids.savePannel);
                                constraintLayout.setVisibility(8);
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Leaves the save panel for the bottom panel without drawing or saving anything, undoing what
     * the Finish button did.
     */
    private final void setupDiscardButton() {
        ((Button)findCachedView(InstacaptionsResources.Ids.btDiscard)).setOnClickListener((View.OnClickListener)new View.OnClickListener() {
            @Override
            public final void onClick(View param1View) {
                ConstraintLayout constraintLayout = (ConstraintLayout)ImageEditor.this.findCachedView(InstacaptionsResources.Ids.bottomPannel);
                constraintLayout.setVisibility(0);
                constraintLayout = (ConstraintLayout)ImageEditor.this.findCachedView(InstacaptionsResources.Ids.savePannel);
                constraintLayout.setVisibility(8);
            }
        });
    }

    /**
     * Swaps the bottom panel for the save panel. The save result callback and the discard button
     * swap them back.
     */
    private final void setupFinishButton() {
        ((Button)findCachedView(InstacaptionsResources.Ids.btFinish)).setOnClickListener((View.OnClickListener)new View.OnClickListener() {
            @Override
            public final void onClick(View param1View) {
                ConstraintLayout constraintLayout = (ConstraintLayout)ImageEditor.this.findCachedView(InstacaptionsResources.Ids.bottomPannel);
                constraintLayout.setVisibility(8);
                constraintLayout = (ConstraintLayout)ImageEditor.this.findCachedView(InstacaptionsResources.Ids.savePannel);
                constraintLayout.setVisibility(0);
            }
        });
    }

    /**
     * The chosen font comes back through onActivityResult with fontRequestCode and is applied in
     * onFontPicked.
     */
    private final void setupFontButton() {
        ((Button)findCachedView(InstacaptionsResources.Ids.btFontChanger)).setOnClickListener((View.OnClickListener)new View.OnClickListener() {
            @Override
            public final void onClick(View param1View) {
                ImageEditor.this.startActivityForResult(new Intent((Context) ImageEditor.this, FontPickerActivity.class), ImageEditor.getFontRequestCode(ImageEditor.this));
            }
        });
    }

    /**
     * Loads the typeface named by the FONT_RESULT extra. A missing Intent or extra gives a null
     * typeface, which resets both the paint and the caption view to the default typeface.
     */
    private final void onFontPicked(Intent paramIntent) {
        String fontName;
        Typeface typeface;
        if (paramIntent != null && (fontName = paramIntent.getStringExtra("FONT_RESULT")) != null) {
            FontUtils fontUtils = FontUtils.instance;
            Context context = getApplicationContext();
            typeface = fontUtils.loadTypeface(fontName, context);
        } else {
            typeface = null;
        }
        Paint paint = this.paint;
        if (paint != null)
            paint.setTypeface(typeface);
        CustomTextView customTextView = (CustomTextView)findCachedView(InstacaptionsResources.Ids.captionTv);
        customTextView.setTypeface(typeface);
    }

    /**
     * The work is posted to the preview ImageView so it runs after layout, once getImageMatrix
     * holds the fitted transform for the new bitmap.
     */
    private final void setupInitialMatrix() {
        ((ImageView)findCachedView(InstacaptionsResources.Ids.previewImage)).post(new Runnable() {
            @Override
            public final void run() {
                float[] arrayOfFloat = new float[9];
                ImageView imageView = (ImageView) ImageEditor.this.findCachedView(InstacaptionsResources.Ids.previewImage);
                imageView.getImageMatrix().getValues(arrayOfFloat);
                // Indices 0, 2 and 5 of a Matrix's values are the X scale, the X translation and
                // the Y translation. Only the X scale is kept, and it is used for both axes
                // everywhere.
                ImageEditor.setScale(ImageEditor.this, arrayOfFloat[0]);
                ImageEditor.setOffsetX(ImageEditor.this, arrayOfFloat[2]);
                ImageEditor.setOffsetY(ImageEditor.this, arrayOfFloat[5]);
                Paint paint = ImageEditor.getPaint(ImageEditor.this);
                if (paint != null) {
                    ImageEditor imageEditor = ImageEditor.this;
                    CustomTextView customTextView = (CustomTextView) imageEditor.findCachedView(InstacaptionsResources.Ids.captionTv);
                    // The paint takes the caption view's colour, so a colour chosen before the
                    // image loaded still reaches the saved text.
                    paint.setColor(customTextView.getCurrentTextColor());
                }
                paint = ImageEditor.getPaint(ImageEditor.this);
                if (paint != null) {
                    FontUtils fontUtils = FontUtils.instance;
                    Context context = ImageEditor.this.getApplicationContext();
                    // The paint draws on the full-size bitmap, so the 70 is divided by the preview
                    // scale. At scale 0.25, spToPx receives 280, and the text looks about 70 in
                    // size once the preview shrinks it.
                    paint.setTextSize(fontUtils.spToPx(70.0F / ImageEditor.getScale(ImageEditor.this), context));
                }
                paint = ImageEditor.getPaint(ImageEditor.this);
                if (paint != null) {
                    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
                }
                // The adjust controls are wired only here, after the scale is known, because the
                // zoom slider divides by it.
                ImageEditor.this.setupAdjustControls();
            }
        });
    }

    /**
     * Wires the adjust panel, which is draggable, with its rotation and zoom sliders, its done and
     * toggle buttons, and the add-image entry.
     */
    private final void setupAdjustControls() {
        View view = findCachedView(InstacaptionsResources.Ids.adjustView);
        enableDrag(view);
        ((Button)findCachedView(InstacaptionsResources.Ids.btAdjust)).setOnClickListener((View.OnClickListener)new View.OnClickListener() {
            @Override
            public final void onClick(View param1View) {
                View view = findCachedView(InstacaptionsResources.Ids.adjustView);
                byte b;
                // Each tap switches the adjust view between VISIBLE (0) and GONE (8).
                if (view.getVisibility() == 0) {
                    b = 8;
                } else {
                    b = 0;
                }
                view.setVisibility(b);
            }
        });
        Slidr slidr = (Slidr)findCachedView(InstacaptionsResources.Ids.sbRotation);
        // The rotation slider runs from 0 to 180 and starts at 0. Each change rotates the caption
        // view, and the caption save reads that rotation back.
        slidr.setMax(180.0F);
        Slidr slidr1 = (Slidr)findCachedView(InstacaptionsResources.Ids.sbRotation);
        slidr1.setCurrentValue(0.0F);
        ((Slidr)findCachedView(InstacaptionsResources.Ids.sbRotation)).setListener(new Slidr.d_2() {
            @Override
            public void a(Slidr param1Slidr) {}

            @Override
            public void a(Slidr param1Slidr, float param1Float) {
                CustomTextView customTextView = (CustomTextView)ImageEditor.this.findCachedView(InstacaptionsResources.Ids.captionTv);
                customTextView.setRotation(param1Float);
            }
        });
        Slidr slidr2 = (Slidr)findCachedView(InstacaptionsResources.Ids.sbZoom);
        FontUtils fontUtils = FontUtils.instance;
        float f = this.maxTextSize;
        Context context = getApplicationContext();
        // The zoom slider's maximum is maxTextSize converted by spToPx, and it starts at the
        // caption's current size in pixels.
        slidr2.setMax(fontUtils.spToPx(f, context));
        Slidr slidr3 = (Slidr)findCachedView(InstacaptionsResources.Ids.sbZoom);
        CustomTextView customTextView = (CustomTextView)findCachedView(InstacaptionsResources.Ids.captionTv);
        // getTextSize is in pixels, which matches the pixel values the listener below passes to
        // setTextSize.
        slidr3.setCurrentValue(customTextView.getTextSize());
        ((Slidr)findCachedView(InstacaptionsResources.Ids.sbZoom)).setListener(new Slidr.d_2() {
            @Override
            public void a(Slidr param1Slidr) {}

            @Override
            public void a(Slidr param1Slidr, float param1Float) {
                // A scale of -1 means the preview matrix has not been read yet. Dividing by it
                // would give the paint a negative text size.
                if (ImageEditor.getScale(ImageEditor.this) == -1.0F)
                    return;
                ((CustomTextView)ImageEditor.this.findCachedView(InstacaptionsResources.Ids.captionTv)).setTextSize(TypedValue.COMPLEX_UNIT_PX, param1Float);
                Paint paint = ImageEditor.getPaint(ImageEditor.this);
                if (paint != null)
                    paint.setTextSize(param1Float / ImageEditor.getScale(ImageEditor.this));
            }
        });
        ((TextView)findCachedView(InstacaptionsResources.Ids.tvAdjustDone)).setOnClickListener((View.OnClickListener)new View.OnClickListener() {
            @Override
            public final void onClick(View param1View) {
                // The done button toggles the adjust view the same way the adjust button does.
                View view = (View)findCachedView(InstacaptionsResources.Ids.adjustView);
                byte b;
                if (view.getVisibility() == 0) {
                    b = 8;
                } else {
                    b = 0;
                }
                view.setVisibility(b);
            }
        });
        ((TextView)findCachedView(InstacaptionsResources.Ids.tvAddImage)).setOnClickListener((View.OnClickListener)new View.OnClickListener() {
            @Override
            public final void onClick(View param1View) {
                // Closes the adjust view if it is open, makes the overlay view draggable, then
                // either opens the image picker or starts the purchase check, depending on the
                // stored add-image flag.
                View view = (View)ImageEditor.this.findCachedView(InstacaptionsResources.Ids.adjustView);
                byte b = 0;
                if (view.getVisibility() == 0)
                    b = 8;
                view.setVisibility(b);
                ImageEditor imageEditor = ImageEditor.this;
                ImageView imageView = (ImageView) imageEditor.findCachedView(InstacaptionsResources.Ids.previewImage2);
                imageEditor.enableDrag(imageView);
                Context context = ImageEditor.this.getApplicationContext();
                if (new AppPrefs(context).getAddImage()) {
                    ImageEditor.this.launchImagePicker();
                } else {
                    PurchaseManager purchaseManager = getPurchaseManager(ImageEditor.this);
                    ImageEditor editor = ImageEditor.this;

                    // The purchase manager receives the activity only through a weak reference.
                    purchaseManager.checkPurchased(new WeakReference<Activity>(editor));
                }
            }
        });
    }

    /**
     * Draws the overlay permanently into originalBitmap through canvas. The overlay is scaled to
     * the main image's width and placed where its view sits over the preview, and then the overlay
     * preview is cleared.
     */
    private final void setupImageSaveButton() {
        ((Button)findCachedView(InstacaptionsResources.Ids.btImageSave)).setOnClickListener((View.OnClickListener)new View.OnClickListener() {
            @Override
            public final void onClick(View param1View) {
                float[] arrayOfFloat = new float[9];
                ImageView imageView = (ImageView) ImageEditor.this.findCachedView(InstacaptionsResources.Ids.previewImage2);
                imageView.getImageMatrix().getValues(arrayOfFloat);
                // Vertical translation of the overlay inside its own view
                float f = arrayOfFloat[5];
                Matrix matrix = new Matrix();
                Bitmap bitmap = ImageEditor.getOriginalBitmap(ImageEditor.this);
                Float width = null;
                if (bitmap != null) {
                    width = (float) bitmap.getWidth();
                }
                // Both bitmaps must be loaded here, otherwise the click does nothing.
                if (width == null)
                    return;
                float f1 = width;
                bitmap = ImageEditor.getPreviewBitmap(ImageEditor.this);
                Integer integer = null;
                if (bitmap != null) {
                    integer = bitmap.getWidth();
                }
                if(integer == null)
                    return;

                // The scale maps the overlay's width onto the main image's width. Example: a main
                // image 2000 wide and an overlay 1000 wide give 2.0, so the overlay is drawn 2000
                // pixels wide.
                f1 /= integer;
                matrix.setScale(f1, f1);
                ImageView imageView1 = (ImageView) ImageEditor.this.findCachedView(InstacaptionsResources.Ids.previewImage2);
                float f2 = imageView1.getX();
                float f3 = ImageEditor.getScale(ImageEditor.this);
                imageView1 = (ImageView)ImageEditor.this.findCachedView(InstacaptionsResources.Ids.previewImage2);
                float f4 = imageView1.getY();
                float f5 = ImageEditor.getScale(ImageEditor.this);
                // The overlay view's position plus its inner vertical translation, less the main
                // image's offsets, is converted to bitmap pixels by the preview scale.
                matrix.postTranslate((f2 - ImageEditor.getOffsetX(ImageEditor.this)) / f3, (f4 + f - ImageEditor.getOffsetY(ImageEditor.this)) / f5);
                Canvas canvas = ImageEditor.getCanvas(ImageEditor.this);
                if (canvas != null) {
                    // The shared paint's SRC_OVER mode blends the overlay over the photo. The
                    // change to originalBitmap is lasting, so every later caption save includes
                    // it.
                    canvas.drawBitmap(ImageEditor.getPreviewBitmap(ImageEditor.this), matrix, ImageEditor.getPaint(ImageEditor.this));
                }
                // Nulling previewBitmap makes a second tap return early at the width check instead
                // of drawing the overlay again.
                ImageEditor.this.clearImagePreview();
            }
        });
    }

    /**
     * Drops the overlay without drawing it into the main image.
     */
    private final void setupImageDiscardButton() {
        (findCachedView(InstacaptionsResources.Ids.btImageDiscard)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View param1View) {
                clearImagePreview();
            }
        });
    }

    /**
     * Prepares the overlay the same way the main image is prepared, as a mutable copy with its
     * orientation fixed. An IOException goes up to onImagePicked's catch.
     */
    private final void setPreviewBitmap(Uri paramUri, Bitmap paramBitmap) throws IOException {
        BitmapUtils bitmapUtils = BitmapUtils.instance;
        Bitmap bitmap = paramBitmap.copy(Bitmap.Config.ARGB_8888, true);
        Context context = getApplicationContext();
        this.previewBitmap = bitmapUtils.fixOrientation(bitmap, paramUri, context);
        ((ImageView)findCachedView(InstacaptionsResources.Ids.previewImage2)).setImageBitmap(this.previewBitmap);
    }


    /**
     * The result comes back with imageRequestCode, so it is handled by onImagePicked.
     */
    private final void launchImagePicker() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction("android.intent.action.GET_CONTENT");
        startActivityForResult(intent, this.imageRequestCode);
    }

    /**
     * Asks for WRITE_EXTERNAL_STORAGE only when it is not already granted. The loop fills the
     * array's single entry.
     */
    private final void requestStoragePermission() {
        if (hasStoragePermission())
            return;

        String[] permissions = new String[1];
        for (int i = 0; i < permissions.length; i++) {
            permissions[i] = "android.permission.WRITE_EXTERNAL_STORAGE";
        }
        ActivityCompat.requestPermissions((Activity)this, permissions, this.storagePermissionRequestCode);
    }

    private final boolean hasStoragePermission() {
        return (checkCallingOrSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED);
    }
    /**
     * These static accessors give the anonymous listeners access to private fields, and they
     * return the live objects themselves.
     */
    public static final void setScale(ImageEditor imageEditor, float f) {
        imageEditor.scale = f;
    }

    public static final void setOffsetX(ImageEditor imageEditor, float f) {
        imageEditor.offsetX = f;
    }

    public static final void setOffsetY(ImageEditor imageEditor, float f) {
        imageEditor.offsetY = f;
    }

    public static final void setDragOffsetX(ImageEditor imageEditor, float f) {
        imageEditor.dragOffsetX = f;
    }

    public static final void setDragOffsetY(ImageEditor imageEditor, float f) {
        imageEditor.dragOffsetY = f;
    }

    public static final Bitmap getOriginalBitmap(ImageEditor imageEditor) {
        return imageEditor.originalBitmap;
    }

    public static final Bitmap getPreviewBitmap(ImageEditor imageEditor) {
        return imageEditor.previewBitmap;
    }

    public static final Canvas getCanvas(ImageEditor imageEditor) {
        return imageEditor.canvas;
    }

    public static final Paint getPaint(ImageEditor imageEditor) {
        return imageEditor.paint;
    }

    public static final float getScale(ImageEditor imageEditor) {
        return imageEditor.scale;
    }

    public static final float getOffsetX(ImageEditor imageEditor) {
        return imageEditor.offsetX;
    }

    public static final float getOffsetY(ImageEditor imageEditor) {
        return imageEditor.offsetY;
    }

    public static final float getDragOffsetX(ImageEditor imageEditor) {
        return imageEditor.dragOffsetX;
    }

    public static final float getDragOffsetY(ImageEditor imageEditor) {
        return imageEditor.dragOffsetY;
    }

    public static final int getFontRequestCode(ImageEditor imageEditor) {
        return imageEditor.fontRequestCode;
    }

    public static final PurchaseManager getPurchaseManager(ImageEditor imageEditor) {
        return imageEditor.purchaseManager;
    }

    /**
     * This empties the overlay view, detaches its drag listener and drops previewBitmap.
     */
    private final void clearImagePreview() {
        // With previewBitmap null, the image-save click returns before drawing.
        this.previewBitmap = null;
        ((ImageView)findCachedView(InstacaptionsResources.Ids.previewImage2)).setImageBitmap((Bitmap)null);
        ((ImageView)findCachedView(InstacaptionsResources.Ids.previewImage2)).setOnTouchListener((View.OnTouchListener)null);
    }

    /**
     * On ACTION_DOWN, the gap between the view's position and the raw touch point is stored. On
     * ACTION_MOVE, the view is placed at the raw point plus that gap, so the grabbed spot stays
     * under the finger. Example: view x 100 and touch 130 give a gap of -30, so a touch at 180
     * puts the view at 150.
     */
    private final void enableDrag(final View view) {
        view.setOnTouchListener((View.OnTouchListener)new View.OnTouchListener() {
            @Override
            public final boolean onTouch(View param1View, MotionEvent param1MotionEvent) {
                int i = param1MotionEvent.getAction();
                if (i != MotionEvent.ACTION_DOWN) {
                    if (i == MotionEvent.ACTION_MOVE) {
                        // A duration of 0 moves the view at once rather than animating it.
                        view.animate().x(param1MotionEvent.getRawX() + ImageEditor.getDragOffsetX(ImageEditor.this)).y(param1MotionEvent.getRawY() + ImageEditor.getDragOffsetY(ImageEditor.this)).setDuration(0L).start();
                        return true;
                    }
                } else {
                    ImageEditor.setDragOffsetX(ImageEditor.this, param1View.getX() - param1MotionEvent.getRawX());
                    ImageEditor.setDragOffsetY(ImageEditor.this, param1View.getY() - param1MotionEvent.getRawY());
                }
                // Returning true for every action, including ACTION_DOWN, keeps the later MOVE
                // events of the gesture coming to this listener.
                return true;
            }
        });
    }

    /**
     * The add-images card shows only while the add-image flag is false. Its got-it button animates
     * it away, and its second button hides it and starts the same add-image flow as tvAddImage.
     */
    private final void setupAddImagesCard() {
        CardView cardView = (CardView)findCachedView(InstacaptionsResources.Ids.addImagesCard);
        Context context = getApplicationContext();
        byte b = 0;
        if (new AppPrefs(context).getAddImage()) {
            b = 8;
        }
        cardView.setVisibility(b);
        ((TextView)findCachedView(InstacaptionsResources.Ids.gotItTv)).setOnClickListener((View.OnClickListener)new View.OnClickListener() {
            @Override
            public final void onClick(View param1View) {
                // The card is dismissed with a SlideAnimation built from the screen width instead
                // of being set to GONE.
                AnimationRunner animationRunner = new AnimationRunner();
                CardView cardView = (CardView)findCachedView(InstacaptionsResources.Ids.addImagesCard);
                View view = (View)cardView;
                Resources resources = getResources();
                int i = resources.getDisplayMetrics().widthPixels;
                cardView = (CardView)findCachedView(InstacaptionsResources.Ids.addImagesCard);
                animationRunner.add((Animation)new SlideAnimation(view, i + 100, (int)cardView.getY(), 300L)).start();
            }
        });
        ((TextView)findCachedView(InstacaptionsResources.Ids.IWantTv)).setOnClickListener((View.OnClickListener)new View.OnClickListener() {
            @Override
            public final void onClick(View param1View) {
                CardView cardView = (CardView)findCachedView(InstacaptionsResources.Ids.addImagesCard);
                cardView.setVisibility(8);
                ImageEditor imageEditor = ImageEditor.this;
                ImageView imageView = (ImageView) imageEditor.findCachedView(InstacaptionsResources.Ids.previewImage2);
                imageEditor.enableDrag(imageView);
                Context context = getApplicationContext();
                if (new AppPrefs(context).getAddImage()) {
                    launchImagePicker();
                } else {
                    PurchaseManager purchaseManager = getPurchaseManager(ImageEditor.this);
                    purchaseManager.checkPurchased(new WeakReference<Activity>(ImageEditor.this));
                }
            }
        });
    }

    /**
     * Flips bottomPanelShown, then animates the bottom panel to the stub panel's y when shown, or
     * to the screen height when hidden, keeping its current x.
     */
    private final void togglePanel() {
        boolean flag;
        if (!this.bottomPanelShown) {
            flag = true;
        } else {
            flag = false;
        }
        this.bottomPanelShown = flag;
        View view = findCachedView(InstacaptionsResources.Ids.stubPannel);
        float f1 = view.getY();
        float f2 = f1;
        if (!this.bottomPanelShown) {
            // Hidden: move the panel below the bottom of the screen
            Resources resources = getResources();
            DisplayMetrics displayMetrics = resources.getDisplayMetrics();
            f2 = displayMetrics.heightPixels;
        }
        AnimationHelper.Companion companion = AnimationHelper.companion;
        ConstraintLayout constraintLayout = (ConstraintLayout)findCachedView(InstacaptionsResources.Ids.bottomPannel);
        View view1 = (View)constraintLayout;
        constraintLayout = (ConstraintLayout)findCachedView(InstacaptionsResources.Ids.bottomPannel);
        companion.animateTo(view1, constraintLayout.getX(), f2);
    }

    /**
     * Looks each id up with findViewById only until a view is found and then reuses the cached
     * view. It returns null for an id the layout lacks.
     */
    public View findCachedView(int paramInt) {
        if (this.viewCache == null)
            this.viewCache = new HashMap<Integer, View>();
        View view1 = (View)this.viewCache.get(Integer.valueOf(paramInt));
        View view2 = view1;
        if (view1 == null) {
            view2 = findViewById(paramInt);
            this.viewCache.put(Integer.valueOf(paramInt), view2);
        }
        return view2;
    }

    @Override
    protected void onActivityResult(int paramInt1, int paramInt2, Intent paramIntent) {
        super.onActivityResult(paramInt1, paramInt2, paramIntent);
        // Cancelled picks are ignored.
        if (paramInt2 != RESULT_OK)
            return;
        if (paramInt1 == this.imageRequestCode) {
            onImagePicked(paramIntent);
        } else if (paramInt1 ==this.fontRequestCode) {
            onFontPicked(paramIntent);
        }
    }

    @Override
    protected void onCreate(Bundle paramBundle) {
        super.onCreate(paramBundle);
        setContentView(R.layout.activity_image_editor);
        requestStoragePermission();
        setupControls();
        setupAddImagesCard();
        CustomTextView customTextView = (CustomTextView)findCachedView(InstacaptionsResources.Ids.captionTv);
        enableDrag((View)customTextView);
        PurchaseManager purchaseManager = this.purchaseManager;
        String str = getResources().getString(R.string.app_name);
        String str1 = getResources().getString(R.string.b_add_image);
        // The purchase result is stored as the add-image flag in AppPrefs, which the add-image
        // buttons and the card's visibility read.
        purchaseManager.configure(str, str1, new Function1<Boolean, Unit>() {
            @Override
            public Unit invoke(Boolean param1Object) {
                onResult(param1Object.booleanValue());
                return Unit.INSTANCE;
            }

            public final void onResult(boolean param1Boolean) {
                Context context = ImageEditor.this.getApplicationContext();
                new AppPrefs(context).setAddImage(param1Boolean);
            }
        });
        // The launching Intent's data becomes the main image, because no originalBitmap exists yet
        // at this point.
        onImagePicked(getIntent());
    }
}
