// Stand-in for Huawei AGConnect App Linking's ShortAppLinking (com.huawei.agconnect:agconnect-applinking,
// not served here): the short link the service made.
package com.huawei.agconnect.applinking;

import android.net.Uri;

public interface ShortAppLinking {
    Uri getShortUrl();
}
