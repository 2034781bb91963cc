/*
 * Holds the resolved details of an app link, filled in only through the nested builder returned by
 * a(). Campaign getters read from d_2 and social getters from c, each returning null when that
 * part was not set. The click timestamp, deep link string, install source and link type are plain
 * fields copied over when the object is built.
 */
package com.huawei.agconnect.applinking.a;

import android.net.Uri;

import com.huawei.agconnect.applinking.ResolvedLinkData;
import com.huawei.agconnect.applinking.a.c.o;

class d extends ResolvedLinkData {
    private long e;

    private String b;

    private String f;

    private LinkType a;

    private com.huawei.agconnect.applinking.a.c.d d_2;

    private o c;


    @Override public String getCampaignMedium() {
        return d_2 != null ? d_2.getMedium() : null;
    }

    @Override public String getCampaignName() {
        return d_2 != null ? d_2.getName() : null;
    }

    @Override public String getCampaignSource() {
        return d_2 != null ? d_2.getChannel() : null;
    }

    @Override public long getClickTimestamp() {
        return e;
    }

    /**
     * Always 0; no field carries a minimum version.
     */
    @Override public long getMinimumAppVersion() {
        return 0;
    }

    /**
     * Parsed from the stored string on each call; a null string gives null rather than an empty
     * Uri.
     */
    @Override public Uri getDeepLink() {
        return b != null ? Uri.parse(b) : null;
    }

    @Override public String getInstallSource() {
        return f;
    }

    @Override public LinkType getLinkType() {
        return a;
    }

    @Override public String getSocialDescription() {
        return c != null ? c.getDescription() : null;
    }

    @Override public String getSocialImageUrl() {
        return c != null ? c.getImageUrl() : null;
    }

    @Override public String getSocialTitle() {
        return c != null ? c.getTitle() : null;
    }

    public static d.a a() {
        return new d.a();
    }

    public static final class a {
        private long e;

        private String b;

        private String f;


        private LinkType a;

        private com.huawei.agconnect.applinking.a.c.d d_2;

        private o c;

        /**
         * The setters share the name a and are chosen by argument type, so a bare null literal is
         * ambiguous across them and needs a cast.
         */
        public a a(long val) {
            e = val;
            return this;
        }

        public a a(LinkType val) {
            a = val;
            return this;
        }

        public a a(com.huawei.agconnect.applinking.a.c.d val) {
            d_2 = val;
            return this;
        }

        public a a(o val) {
            c = val;
            return this;
        }

        public a a(String val) {
            b = val;
            return this;
        }

        /**
         * The install source uses the name b because the String overload of a already sets the
         * deep link.
         */
        public d.a b(String installSource) {
            this.f = installSource;
            return this;
        }

        /**
         * Copies the current values into a new object, so later builder changes do not affect
         * objects already built.
         */
        public d a() {
            d out = new d();
            out.a = this.a;
            out.b = this.b;
            out.c = this.c;
            out.d_2 = this.d_2;
            out.e = this.e;
            out.f = this.f;
            return out;
        }
    }
}
