/*
 * Stand-in for the shrunk support library's fragment manager, on the platform FragmentManager.
 */
package android.support.v4.a;

import android.app.FragmentManager;
import android.support.v4.app.Fragment;

public class m {
    final FragmentManager manager;

    public m(FragmentManager manager) {
        this.manager = manager;
    }

    /** Begins a transaction. */
    public r a() {
        return new r(manager.beginTransaction());
    }

    /** Finds a fragment by its tag. */
    public Fragment a(String tag) {
        return (Fragment) manager.findFragmentByTag(tag);
    }
}
