/*
 * Stand-in for the shrunk support library's ContextCompat: c() reads a colour.
 */
package android.support.v4.content;

import android.content.Context;

public class ContextCompat {
    public static int c(Context context, int id) {
        return context.getColor(id);
    }
}
