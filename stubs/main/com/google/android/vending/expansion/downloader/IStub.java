/*
 * Stand-in for Google Play's Downloader Library (not served by any registry): the client's
 * connection to the download service.
 */
package com.google.android.vending.expansion.downloader;

import android.content.Context;

public interface IStub {
    void connect(Context context);

    void disconnect(Context context);
}
