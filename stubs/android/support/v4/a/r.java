/*
 * Stand-in for the shrunk support library's fragment transaction, on the platform
 * FragmentTransaction.
 */
package android.support.v4.a;

import android.app.FragmentTransaction;
import android.support.v4.app.Fragment;

public class r {
    final FragmentTransaction transaction;

    r(FragmentTransaction transaction) {
        this.transaction = transaction;
    }

    /** Adds. */
    public r a(int containerId, Fragment fragment, String tag) {
        transaction.add(containerId, fragment, tag);
        return this;
    }

    /** Removes. */
    public r a(Fragment fragment) {
        transaction.remove(fragment);
        return this;
    }

    /** Hides. */
    public r b(Fragment fragment) {
        transaction.hide(fragment);
        return this;
    }

    /** Shows. */
    public r c(Fragment fragment) {
        transaction.show(fragment);
        return this;
    }

    /** Commits. */
    public int b() {
        return transaction.commit();
    }

    /** Commits, allowing state loss. */
    public int c() {
        return transaction.commitAllowingStateLoss();
    }
}
