// Stand-in for easyandroidanimations' com.easyandroidanimations.library.Animation (not served for
// this build): an animation of one view, started by animate().
package com.easyandroidanimations.library;

import android.view.View;

public abstract class Animation {

    protected View view;

    public abstract void animate();
}
