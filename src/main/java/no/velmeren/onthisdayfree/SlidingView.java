/*
 * Keeps a single static panel. The constructor removes any earlier panel's view at once, adds the
 * child with FrameLayout parameters, puts it at the start offset and animates it to the target.
 * slideOut() animates back to the start, then removes the view, clears the static instance if it
 * is still this one, and calls the listener. Offsets are multiplied by the parent's current size,
 * so on a parent with no size yet they come to zero and the panel appears without sliding.
 */
package no.velmeren.onthisdayfree;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.widget.FrameLayout;

/**
 * A panel laid over the feed that slides in when created and out on slideOut(). Only one panel is
 * open at a time: a new one replaces the open one at once.
 */
public class SlidingView {
    /**
     * Milliseconds, used for both sliding in and sliding out.
     */
    private static final long DURATION = 300;
    private static SlidingView sInstance;

    private ViewGroup mParent;
    private View mChildView;
    private OnSlideOutListener mOnSlideOutListener;
    // Where the slide-in starts, in parent widths (x) and heights (y): -1, the left edge, or 1, the
    // right edge. Sliding out returns there.
    private float mFromX;
    private float mFromY;

    public SlidingView(ActionBarActivity activity, ViewGroup parent, View child, int width,
            int height, int gravity, float fromX, float toX, float fromY, float toY) {
        if (sInstance != null) {
            // The replaced panel vanishes without animation, and its slide-out listener is never
            // called.
            sInstance.mParent.removeView(sInstance.mChildView);
        }
        sInstance = this;
        mParent = parent;
        mChildView = child;
        mFromX = fromX;
        mFromY = fromY;

        parent.addView(child, new FrameLayout.LayoutParams(width, height, gravity));
        // Example: fromX -1 on a 1080-pixel-wide parent sets translation -1080, just off the left
        // edge.
        child.setTranslationX(fromX * parent.getWidth());
        child.setTranslationY(fromY * parent.getHeight());
        // animate() hands back the view's own animator, which may still hold an earlier slide-out
        // listener, so the listener is cleared.
        slide(toX, toY).setListener(null);
    }

    public static SlidingView getInstance() {
        return sInstance;
    }

    public View getChildView() {
        return mChildView;
    }

    public void setOnSlideOutListener(OnSlideOutListener listener) {
        mOnSlideOutListener = listener;
    }

    /**
     * Once out, the panel is removed and no longer the instance before the listener is told, so the
     * listener may open the next panel.
     */
    public void slideOut() {
        slide(mFromX, mFromY).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mParent.removeView(mChildView);
                // A newer panel may have taken over during the animation; in that case the static
                // instance is left pointing at the newer panel.
                if (sInstance == SlidingView.this) {
                    sInstance = null;
                }
                if (mOnSlideOutListener != null) {
                    mOnSlideOutListener.onSlideOutFinished();
                }
            }
        });
    }

    private ViewPropertyAnimator slide(float x, float y) {
        return mChildView.animate().translationX(x * mParent.getWidth())
                .translationY(y * mParent.getHeight()).setDuration(DURATION);
    }
}
