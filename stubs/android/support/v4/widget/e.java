/*
 * Stand-in for the shrunk support library's DrawerLayout, on a platform FrameLayout: the first
 * child is the content, a later child is a drawer that shows over it while open and is hidden
 * while closed. There is one drawer, so e(gravity) does not look at the gravity.
 */
package android.support.v4.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class e extends FrameLayout {
    private View openDrawer;
    private f listener;

    public e(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Drawers start closed. */
    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        if (getChildCount() > 1) {
            child.setVisibility(View.GONE);
        }
    }

    /** Is the drawer open? */
    public boolean e(int gravity) {
        return openDrawer != null;
    }

    /** Opens the drawer. */
    public void h(View drawerView) {
        if (openDrawer == drawerView) {
            return;
        }
        openDrawer = drawerView;
        drawerView.setVisibility(View.VISIBLE);
        if (listener != null) {
            listener.a(drawerView, 1f);
            listener.a(drawerView);
        }
    }

    /** Closes the drawer. */
    public void i(View drawerView) {
        if (openDrawer != drawerView) {
            return;
        }
        openDrawer = null;
        drawerView.setVisibility(View.GONE);
        if (listener != null) {
            listener.a(drawerView, 0f);
            listener.b(drawerView);
        }
    }

    public void setDrawerListener(f listener) {
        this.listener = listener;
    }

    /** The drawer listener. */
    public abstract static class f {
        /** The drawer's motion state changed. */
        public void a(int state) {
        }

        /** The drawer opened. */
        public void a(View drawerView) {
        }

        /** The drawer slid; offset 0 is closed, 1 open. */
        public void a(View drawerView, float slideOffset) {
        }

        /** The drawer closed. */
        public void b(View drawerView) {
        }
    }
}
