/*
 * Turns an App Linking launch into an analytics event sent through HaConnector. reportOpenEvent
 * picks the event name from the launch state and link type. reportHaEvent fills a Bundle from the
 * campaign's channel, medium and name and from a shortened form of the link, then sends it.
 */
package com.huawei.agconnect.applinking.report;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.huawei.agconnect.applinking.link.model.AppLinkData;
import com.huawei.agconnect.applinking.link.model.CampaignInfo;
import com.huawei.agconnect.applinking.link.model.LaunchState;
import com.huawei.agconnect.common.api.HaConnector;
import com.huawei.agconnect.common.api.Logger;

import java.net.URI;

public class AppLinkingReporter {

    private static final String TAG = "AppLinkingSDK";

    // Reduces a link to its host plus either a "long" marker or its single path segment.
    private static String extractProductId(String deeplinkStr) {
        Uri deeplinkUri = Uri.parse(deeplinkStr);
        String host = null;
        try {
            // URI.create throws on bad syntax; host then stays null, so both branches below are
            // skipped and "" is returned.
            URI uri = URI.create(deeplinkStr);
            host = uri.getHost();
        } catch (IllegalArgumentException e) {
            Logger.e(TAG, "create uri fail ", e);
        }

        try {
            String pdl = deeplinkUri.getQueryParameter("deeplink");
            String regionId = deeplinkUri.getQueryParameter("region_id");
            if (pdl != null && regionId != null && host != null) {
                return "https://" + host + "?long=1";
            }
        } catch (NumberFormatException | UnsupportedOperationException e) {
            return "";
        }
        if (host != null && deeplinkUri.getPathSegments().size() == 1) {
            return "https://" + host + "/" + deeplinkUri.getPathSegments().get(0);
        }
        return "";
    }

    private void reportHaEvent(String event, CampaignInfo campaignInfo, String link) {
        Logger.d(TAG, "applinking report ha event : " + event);
        Bundle param = new Bundle();

        // Null or empty campaign fields are left out of the bundle rather than sent empty.
        if (campaignInfo != null && !TextUtils.isEmpty(campaignInfo.getChannel())) {
            param.putString("$Source", campaignInfo.getChannel());
        }
        if (campaignInfo != null && !TextUtils.isEmpty(campaignInfo.getMedium())) {
            param.putString("$Medium", campaignInfo.getMedium());
        }
        if (campaignInfo != null && !TextUtils.isEmpty(campaignInfo.getName())) {
            param.putString("$PromotionName", campaignInfo.getName());
        }
        if (!TextUtils.isEmpty(link)) {
            // The value can be "" when the link cannot be reduced.
            param.putString("$ProductId", extractProductId(link));
        }

        HaConnector.getInstance().onEvent(event, param);
    }

    public void reportOpenEvent(LaunchState launchState, AppLinkData appLinkData) {
        // Without an HA instance nothing is reported.
        if (!HaConnector.getInstance().containHaInstance()) {
            return;
        }
        if (launchState.isFirst()) {
            if ("UnifiedLinking".equals(appLinkData.getLinkType())) {
                if (appLinkData.getUnifiedLinkInfo() == null) return;
                reportHaEvent("$FirstDownloadFromAppLink", appLinkData.getUnifiedLinkInfo().getCampaignInfoData(), appLinkData.getShortOrLongUrl());
            } else {
                if (appLinkData.getLinkInfoData() == null) return;
                reportHaEvent("$OpenAppFromAppLinking", appLinkData.getLinkInfoData().getCampaignInfoData(), appLinkData.getShortOrLongUrl());
            }
        } else {
            // Repeat launches always use the link info data, even for unified links, and report
            // nothing when it is null.
            if (appLinkData.getLinkInfoData() == null) return;
            reportHaEvent("$ReOpenAppFromAppLinking", appLinkData.getLinkInfoData().getCampaignInfoData(), appLinkData.getShortOrLongUrl());
        }
    }
}
