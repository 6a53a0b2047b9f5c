/*
 * Shows a list of image files, loading each file into its row's ImageView with Picasso and fading
 * the view in on every bind. getImages exposes the list itself, so the owner can clear and refill
 * it in place and then call notifyDataSetChanged. The adapter itself never replaces the list.
 */
package bridelix.instacaptions.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import kotlin.jvm.internal.Intrinsics;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

import bridelix.animator.AnimationRunner;
import bridelix.animator.animations.Animation;
import bridelix.animator.animations.FadeAnimation;
import bridelix.instacaptions.R;

public final class ImageAdapter extends RecyclerView.Adapter {
    /**
     * Never reassigned after construction; it is the same object that getImages returns.
     */
    private ArrayList<File> images;

    @Override
    public int getItemCount() {
        return images.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return (RecyclerView.ViewHolder) createImageViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((ImageViewHolder) holder, position);
    }

    public void bindViewHolder(ImageViewHolder holder, final int position) {
        Intrinsics.checkParameterIsNotNull(holder, "holder");
        AnimationRunner runner = new AnimationRunner();
        ImageView imageView = holder.getImageView();
        Intrinsics.checkExpressionValueIsNotNull(imageView, "holder.imageview");
        // A new runner on each bind fades the view to alpha 1.0 over 330 ms, so a recycled row
        // fades in again.
        runner.then((Animation) new FadeAnimation((View) imageView, 1.0F, 330L)).start();
        // fit waits until the view has a size, and centerCrop then fills it, cutting off the edges
        // of an image whose shape differs from the view.
        Picasso.get().load(this.images.get(position)).fit().centerCrop().into(holder.getImageView());
    }

    public ImageViewHolder createImageViewHolder(ViewGroup parent, int viewType) {
        Intrinsics.checkParameterIsNotNull(parent, "parent");
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_album_image, parent, false);
        Intrinsics.checkExpressionValueIsNotNull(view, "view");
        return new ImageViewHolder(view);
    }

    public final ArrayList<File> getImages() {
        // Returns the live list, not a copy; a change made through it shows only after
        // notifyDataSetChanged.
        return this.images;
    }

    public ImageAdapter(ArrayList<File> images) {
        super();
        Intrinsics.checkParameterIsNotNull(images, "images");
        this.images = images;
    }

    public static final class ImageViewHolder extends RecyclerView.ViewHolder {
        private final ImageView imageView;

        public final ImageView getImageView() {
            return this.imageView;
        }

        public ImageViewHolder(View view) {
            super(view);
            Intrinsics.checkParameterIsNotNull(view, "view");
            // Found once for each holder and reused on every bind.
            imageView = (ImageView) view.findViewById(R.id.imageview);
        }
    }
}
