// Stand-in for the content tracker (the tracker SDK is not served here): c() gives the one tracker,
// a() records a content view in the log; nothing is sent.
package com.b.a.a;

import android.util.Log;

public class a_2 {
    private static final a_2 INSTANCE = new a_2();

    public static a_2 c() {
        return INSTANCE;
    }

    public void a(k event) {
        Log.i("ContentTracker", "content view: " + event.contentName + " (" + event.contentId + ")");
    }
}
