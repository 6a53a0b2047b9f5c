package bridelix.animator.animations;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;

/**
 * Slides the view in from an edge of the screen to its place, or moves it to an x and y.
 */
public final class SlideAnimation extends Animation {
    public enum Edge { BOTTOM }

    private final Edge edge;
    private final int x;
    private final int y;

    public SlideAnimation(View view, Edge edge, long duration) {
        super(view, duration);
        this.edge = edge;
        this.x = 0;
        this.y = 0;
    }

    public SlideAnimation(View view, int x, int y, long duration) {
        super(view, duration);
        this.edge = null;
        this.x = x;
        this.y = y;
    }

    @Override
    public Animator createAnimator() {
        if (edge == null) {
            AnimatorSet move = new AnimatorSet();
            move.playTogether(ObjectAnimator.ofFloat(view, View.X, x), ObjectAnimator.ofFloat(view, View.Y, y));
            return move.setDuration(duration);
        }
        // Edge.BOTTOM: starts a screen's height below its place
        float below = view.getResources().getDisplayMetrics().heightPixels;
        view.setTranslationY(below);
        return ObjectAnimator.ofFloat(view, View.TRANSLATION_Y, below, 0F).setDuration(duration);
    }
}
