/*
 * Stand-in for the blur library's settings (behind BlurHelper): the size of the bitmap to blur and
 * the blur radius.
 */
package a.a.a.a;

public class b_2 {
    /** Width of the bitmap. */
    public int a;
    /** Height of the bitmap. */
    public int b;
    /** Blur radius in pixels. */
    public int c;
}
