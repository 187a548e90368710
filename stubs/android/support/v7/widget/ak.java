/*
 * Stand-in for the support library's default item animator (ak in the shrunk copy).
 */
package android.support.v7.widget;

public class ak extends RecyclerView.ItemAnimator {
}
