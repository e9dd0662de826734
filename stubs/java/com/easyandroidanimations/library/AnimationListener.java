// Stand-in for easyandroidanimations' com.easyandroidanimations.library.AnimationListener (not
// served for this build): told when an animation has ended.
package com.easyandroidanimations.library;

public interface AnimationListener {
    void onAnimationEnd(Animation animation);
}
