/*
 * Stand-in for the shrunk support library's fragment activity: the platform Activity, with f()
 * handing out its fragment manager.
 */
package android.support.v4.app;

import android.app.Activity;
import android.support.v4.a.m;

public class FragmentActivity extends Activity {
    private m fragments;

    public m f() {
        if (fragments == null) {
            fragments = new m(getFragmentManager());
        }
        return fragments;
    }
}
