/*
 * Fades a view in over the given duration, from alpha 0 up to the stored target alpha.
 */
package bridelix.animator.animations;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.View;

/**
 * Fades the view in, from transparent to the given alpha.
 */
public final class FadeAnimation extends Animation {
    private final float alpha;

    public FadeAnimation(View view, float alpha, long duration) {
        super(view, duration);
        this.alpha = alpha;
    }

    @Override
    public Animator createAnimator() {
        // This is set when the animator is built: AnimationRunner.start builds every animator
        // first, so a view of a later step stays invisible until its turn.
        view.setAlpha(0F);
        return ObjectAnimator.ofFloat(view, View.ALPHA, 0F, alpha).setDuration(duration);
    }
}
