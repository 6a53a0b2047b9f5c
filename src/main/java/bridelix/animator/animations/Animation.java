package bridelix.animator.animations;

import android.animation.Animator;
import android.view.View;

/**
 * One animation of a view, played by AnimationRunner.
 */
public abstract class Animation {
    protected final View view;
    protected final long duration;

    protected Animation(View view, long duration) {
        this.view = view;
        this.duration = duration;
    }

    /** Puts the view in its starting state and returns the animator that plays it. */
    public abstract Animator createAnimator();
}
