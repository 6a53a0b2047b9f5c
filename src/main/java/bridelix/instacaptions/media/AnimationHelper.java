package bridelix.instacaptions.media;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;

import b.c.b.c_2;

public final class AnimationHelper {
    public static final Companion companion = new Companion(null);

    public static final class Companion {
        private Companion() {
        }

        public Companion(b.c.b.a_2 marker) {
            this();
        }

        /**
         * Moves the view to absolute x and y over 560 ms.
         */
        public final void animateTo(View view, float x, float y) {
            c_2.b(view, "view");
            ObjectAnimator xAnimation = ObjectAnimator.ofFloat(view, "x", x);
            ObjectAnimator yAnimation = ObjectAnimator.ofFloat(view, "y", y);
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.setDuration(560L);
            // Both axes run together with the same timing, so the view travels in a straight line
            // instead of one axis after the other.
            animatorSet.playTogether(new Animator[]{xAnimation, yAnimation});
            animatorSet.start();
        }
    }
}
