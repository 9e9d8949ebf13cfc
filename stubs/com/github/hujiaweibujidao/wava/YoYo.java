// Stand-in for the wava animation library (not served here): plays a real ObjectAnimator on a view.
package com.github.hujiaweibujidao.wava;

import android.animation.ObjectAnimator;
import android.view.View;

public class YoYo {
    private YoYo() {
    }

    public static AnimationComposer with(Techniques technique) {
        return new AnimationComposer(technique);
    }

    public static class AnimationComposer {
        private final Techniques technique;
        private long duration = -1;

        private AnimationComposer(Techniques technique) {
            this.technique = technique;
        }

        public AnimationComposer duration(long ms) {
            this.duration = ms;
            return this;
        }

        public YoYoString playOn(View target) {
            ObjectAnimator animator;
            switch (technique) {
                case BounceInLeft:
                default:
                    int width = target.getWidth();
                    // A view that is not yet laid out (width 0) starts 400 px to the left in this
                    // stub, where the library starts its bounce at minus the view's width.
                    float from = -(width == 0 ? 400 : width);
                    animator = ObjectAnimator.ofFloat(target, "translationX", from, 30, -10, 0);
                    break;
            }
            if (duration >= 0) {
                animator.setDuration(duration);
            }
            animator.start();
            return new YoYoString(animator, target);
        }
    }

    public static class YoYoString {
        private final ObjectAnimator animator;
        private final View target;

        private YoYoString(ObjectAnimator animator, View target) {
            this.animator = animator;
            this.target = target;
        }

        public void stop(boolean reset) {
            animator.cancel();
            if (reset) {
                target.setTranslationX(0);
            }
        }
    }
}
