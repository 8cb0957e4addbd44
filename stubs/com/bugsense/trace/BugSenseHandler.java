/*
 * Stand-in for the BugSense crash-reporting service, which is not served: it starts no session and
 * sends nothing.
 */
package com.bugsense.trace;

import android.content.Context;

public class BugSenseHandler {

    public static void initAndStartSession(Context context, String apiKey) {
    }
}
