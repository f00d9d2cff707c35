/*
 * Static log calls at levels V, D, I, W and E, each with a message-only form and a
 * tag-plus-message form, plus two heap calls; ActivityTwitter calls v to trace access-token
 * checks.
 */
package net.telrerex.SDLibrary;

public class Logger {

    private static final String TAG = "Debug Application";

    // ログレベル V
    public static final void v(String message) {
    }

    public static final void v(String tag, String message) {
    }

    // ログレベル D
    public static final void d(String message) {
    }

    public static final void d(String tag, String message) {
    }

    // ログレベル I
    public static final void i(String message) {
    }

    public static final void i(String tag, String message) {
    }

    // ログレベル W
    public static final void w(String message) {
    }

    public static final void w(String tag, String message) {
    }

    // ログレベル E
    public static final void e(String message) {
    }

    public static final void e(String tag, String message) {
    }

    /**
     * Passes the class's fixed TAG to the tagged overload.
     */
    public static final void heap() {
        heap(TAG);
    }

    public static final void heap(String tag) {
    }
}
