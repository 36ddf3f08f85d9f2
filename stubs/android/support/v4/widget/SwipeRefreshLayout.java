package android.support.v4.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * Small stand-in for the support library's SwipeRefreshLayout, which Maven Central does not
 * serve: a layout that shows its content and calls onRefresh when that content, scrolled to its
 * top, is pulled down far enough. It draws no spinner.
 */
public class SwipeRefreshLayout extends FrameLayout {
    public interface OnRefreshListener {
        void onRefresh();
    }

    private static final int PULL_DISTANCE_DP = 64;

    private OnRefreshListener listener;
    private boolean refreshing;
    private float downY;

    public SwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The spinner's colours; this stand-in draws no spinner. */
    public void setColorScheme(int... colorResIds) {
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    /**
     * Only gates the next onRefresh here; the real layout also shows or hides its spinner.
     */
    public void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
    }

    private boolean pulledFar(MotionEvent event) {
        float density = getResources().getDisplayMetrics().density;
        boolean atTop = getChildCount() == 0 || !getChildAt(0).canScrollVertically(-1);
        return atTop && event.getY() - downY > PULL_DISTANCE_DP * density;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = event.getY();
        }
        return event.getActionMasked() == MotionEvent.ACTION_MOVE && pulledFar(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_UP && !refreshing && pulledFar(event)
                && listener != null) {
            refreshing = true;
            listener.onRefresh();
        }
        return true;
    }
}
