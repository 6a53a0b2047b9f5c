package bridelix.animator;

import android.animation.Animator;
import android.animation.AnimatorSet;

import java.util.ArrayList;
import java.util.List;

import bridelix.animator.animations.Animation;

/**
 * Plays animations in steps: each step starts when the one before it has ended, and the
 * animations of one step run together.
 */
public final class AnimationRunner {
    private final List<List<Animation>> steps = new ArrayList<>();

    /** Adds a step that starts after the steps before it. */
    public AnimationRunner then(Animation animation) {
        List<Animation> step = new ArrayList<>();
        step.add(animation);
        steps.add(step);
        return this;
    }

    /** Runs together with the step just added. */
    public AnimationRunner with(Animation animation) {
        steps.get(steps.size() - 1).add(animation);
        return this;
    }

    /** Adds one animation as a step of its own. */
    public AnimationRunner add(Animation animation) {
        return then(animation);
    }

    public void start() {
        List<Animator> sequence = new ArrayList<>();
        for (List<Animation> step : steps) {
            List<Animator> together = new ArrayList<>();
            for (Animation animation : step) {
                together.add(animation.createAnimator());
            }
            AnimatorSet stepSet = new AnimatorSet();
            stepSet.playTogether(together);
            sequence.add(stepSet);
        }
        AnimatorSet all = new AnimatorSet();
        all.playSequentially(sequence);
        all.start();
    }
}
