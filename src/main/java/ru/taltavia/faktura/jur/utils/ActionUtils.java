package ru.taltavia.faktura.jur.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import ru.taltavia.faktura.jur.rostfinance.R;

/**
 * Class with utilities for actions.
 */
public class ActionUtils {

    /**
     * Call action.
     *
     * @param context     context
     * @param phoneNumber phone number in any valid formats
     */
    public static void actionDial(Context context, CharSequence phoneNumber) {
        // A null context returns silently, because there is nothing to show the toast with.
        if (context == null) return;
        // ACTION_DIAL only opens the dialer with the number filled in and does not place the call.
        // The number is concatenated as given, so "+7 900" becomes "tel:+7 900".
        Intent intent = new Intent(Intent.ACTION_DIAL).setData(Uri.parse("tel:" + phoneNumber));
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException ignored) {
            Toast.makeText(context, R.string.no_apps_for_dial, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * VIEW action.
     *
     * @param activity parent activity
     * @param url      URL
     */
    public static void actionView(Activity activity, String url) {
        if (activity == null || url == null) {
            return;
        }

        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            url = "http://" + url;
        }

        Intent intent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(url));
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException ignored) {
            Toast.makeText(activity, R.string.no_app_for_send, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Works with SEND action.
     *
     * @param activity  context of caller
     * @param text      text to send
     * @param subjectId resource id of subject, can be -1
     * @param titleId   resource id of extra title, can be -1
     */
    public static void sendText(Activity activity, String text, int subjectId, int titleId) {
        // -1 means "no resource". Any other value must be a valid string id. The activity must be
        // non-null here, because getString is called before the other overload checks it.
        String subject = (subjectId != -1) ? activity.getString(subjectId) : null;
        String title = (titleId != -1) ? activity.getString(titleId) : null;
        sendText(activity, text, subject, title);
    }

    /**
     * Gives a possibility to view a content as a document.
     *
     * @param context   context
     * @param uri       the Uri to the data
     * @param shortName value to MimeTypeMap.getMimeTypeFromExtension(fileName)
     */
    public static void viewDocument(Context context, Uri uri, String shortName) {
        if (context == null || uri == null) return;
        Intent target = new Intent(Intent.ACTION_VIEW);
        target.setDataAndType(uri, FileUtils.getMimeType(shortName));
        // Gives the receiving app read access to the content URI for this intent only.
        target.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        try {
            context.startActivity(target);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, R.string.no_app_for_send, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Works with SEND action.
     *
     * @param activity context of caller
     * @param text     text to send
     * @param subject  text of subject, can be null
     * @param title    text of extra title, can be null
     */
    public static void sendText(Activity activity, String text, String subject, String title) {
        if (activity == null) return;
        Intent intent = new Intent(Intent.ACTION_SEND)
                .setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, text)
                .putExtra(Intent.EXTRA_SUBJECT, subject)
                .putExtra(Intent.EXTRA_TITLE, title);
        // The chooser is shown every time, even when the user has set a default app for
        // text/plain.
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.check_mode_send)));
    }
}
