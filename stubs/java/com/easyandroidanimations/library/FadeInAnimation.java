// Stand-in for easyandroidanimations' com.easyandroidanimations.library.FadeInAnimation (not served
// for this build): shows the view and fades it in from transparent over the duration with
// Android's ViewPropertyAnimator, then tells the listener.
package com.easyandroidanimations.library;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

public class FadeInAnimation extends Animation {

    private long duration;
    private AnimationListener listener;

    public FadeInAnimation(View view) {
        this.view = view;
    }

    public FadeInAnimation setDuration(long duration) {
        this.duration = duration;
        return this;
    }

    public FadeInAnimation setListener(AnimationListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public void animate() {
        view.setAlpha(0f);
        view.setVisibility(View.VISIBLE);
        view.animate().alpha(1f).setDuration(duration).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                view.animate().setListener(null);
                if (listener != null) {
                    listener.onAnimationEnd(FadeInAnimation.this);
                }
            }
        });
    }
}
