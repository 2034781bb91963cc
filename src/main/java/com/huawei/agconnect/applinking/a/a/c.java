/*
 * Polls the device clipboard for referrer text, retrying after a delay until text appears or the
 * configured retry count runs out. getCustomReferrer resets the retry counter, creates one
 * listener bound to the result source, and schedules an immediate read. Each empty read sends that
 * listener back through a delayed read. The counter and listener live on the instance, so each new
 * call restarts the count for the whole instance.
 */
package com.huawei.agconnect.applinking.a.a;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.huawei.agconnect.applinking.AppLinkingConfig;
import com.huawei.agconnect.applinking.AppLinkingException;
import com.huawei.agconnect.applinking.ReferrerProvider;
import com.huawei.hmf.tasks.OnCompleteListener;
import com.huawei.hmf.tasks.Task;
import com.huawei.hmf.tasks.TaskCompletionSource;

import java.lang.ref.WeakReference;

public class c implements ReferrerProvider {
    private int a;

    private a b;

    @Override public Task<String> getCustomReferrer(Context context) {
        TaskCompletionSource<String> resultSource = new TaskCompletionSource<>();
        this.a = 0;
        this.b = new a(context, resultSource);
        a(context, 0).addOnCompleteListener(b);
        return resultSource.getTask();
    }

    public class a implements OnCompleteListener<String> {
        /**
         * Held weakly; once the context is collected, get() returns null and each later read
         * counts as empty.
         */
        private final WeakReference<Context> c_3;

        private final TaskCompletionSource<String> b;

        public a(Context context, TaskCompletionSource<String> resultSource) {
            this.c_3 = new WeakReference<>(context);
            this.b = resultSource;
        }

        @Override public void onComplete(Task<String> task) {
            String result = task.getResult();
            if (TextUtils.isEmpty(result)) {
                // With retry times 3, the first read plus retries at counts 0, 1 and 2 make four
                // reads. An empty fourth read, at count 3, fails the task with code 105.
                if (c.this.a < AppLinkingConfig.getInstance().getClipboardRetryTimes()) {
                    a(c_3.get(), AppLinkingConfig.getInstance().getClipboardRetryDelayMillis())
                        .addOnCompleteListener(this);
                    // The increment lands before the scheduled read can complete, because
                    // postDelayed never runs the read inline.
                    c.this.a++;
                } else {
                    b.setException(new AppLinkingException("clipboard empty", 105));
                }
            } else {
                b.setResult(result);
            }
        }
    }

    private Task<String> a(final Context context, long delayMillis) {
        final TaskCompletionSource<String> source = new TaskCompletionSource<>();
        // The no-argument Handler binds to the calling thread's Looper, so getCustomReferrer must
        // run on a thread that has one. The reads then run on that thread.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override public void run() {
                source.setResult(a(context));
            }
        }, delayMillis);
        return source.getTask();
    }

    private String a(Context context) {
        if (context == null) {
            return null;
        }

        Context appContext = context.getApplicationContext();
        ClipboardManager manager = (ClipboardManager) appContext.getSystemService(Context.CLIPBOARD_SERVICE);
        if (manager == null || !manager.hasPrimaryClip()) {
            return null;
        }

        ClipData clipData = manager.getPrimaryClip();
        if (clipData == null || clipData.getItemCount() <= 0) {
            return null;
        }

        // Only the first clip item's text is used; items without text give null, which counts as
        // empty.
        CharSequence text = clipData.getItemAt(0).getText();
        String referrer = text == null ? null : text.toString();
        if (TextUtils.isEmpty(referrer)) {
            return null;
        }

        return referrer;
    }

}
