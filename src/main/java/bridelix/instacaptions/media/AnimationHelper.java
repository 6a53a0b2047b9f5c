/*
 * Moves a view to an absolute x and y position in one animation that runs both axes together over
 * 560 milliseconds. Callers reach it through the static companion field, and the call returns at
 * once while the animation runs.
 */
package bridelix.instacaptions.media;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class AnimationHelper {
    public static final Companion companion = new Companion(null);

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        public final void animateTo(View view, float x, float y) {
            Intrinsics.checkParameterIsNotNull(view, "view");
            // Only end values are given, so each axis starts from the view's current position.
            ObjectAnimator xAnimation = ObjectAnimator.ofFloat(view, "x", x);
            ObjectAnimator yAnimation = ObjectAnimator.ofFloat(view, "y", y);
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.setDuration(560L);
            animatorSet.playTogether(new Animator[]{xAnimation, yAnimation});
            animatorSet.start();
        }
    }
}
