// Stand-in for the outside ad library's y4.AdCallback (not the real one). The app only creates
// an empty anonymous subclass of it, so it declares nothing.
package y4;

public interface AdCallback {
}
