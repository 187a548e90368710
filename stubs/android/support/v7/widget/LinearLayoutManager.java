/*
 * Stand-in for the support library's LinearLayoutManager: it only carries the orientation that
 * RecyclerView lays its items out in.
 */
package android.support.v7.widget;

import android.content.Context;
import android.widget.LinearLayout;

public class LinearLayoutManager {
    public static final int HORIZONTAL = LinearLayout.HORIZONTAL;
    int orientation = LinearLayout.VERTICAL;

    public LinearLayoutManager(Context context) {
    }

    /** Sets the orientation. */
    public void b(int orientation) {
        this.orientation = orientation;
    }
}
