// Stand-in for Huawei AGConnect App Linking (com.huawei.agconnect:agconnect-applinking, not served here).
// Short links are made by Huawei's servers, which cannot be reached here: buildShortAppLinking() fails, and
// the app falls back to the long link it was given.
package com.huawei.agconnect.applinking;

import android.net.Uri;

import com.huawei.hmf.tasks.Task;

public final class AppLinking {

    private AppLinking() {
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private Uri longLink;

        public Builder setLongLink(Uri longLink) {
            this.longLink = longLink;
            return this;
        }

        public Task<ShortAppLinking> buildShortAppLinking() {
            return Task.forException(new IllegalStateException("App Linking service not reachable: " + longLink));
        }
    }
}
