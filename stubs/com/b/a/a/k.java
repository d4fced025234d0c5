// Stand-in for the content tracker's content-view event (the tracker SDK is not served here):
// b() sets the content name, a() the content id.
package com.b.a.a;

public class k {
    String contentName;
    String contentId;

    public k b(String contentName) {
        this.contentName = contentName;
        return this;
    }

    public k a(String contentId) {
        this.contentId = contentId;
        return this;
    }
}
