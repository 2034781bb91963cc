/*
 * Gathers an agc_click_id from every enabled referrer source and settles on one. Config flags
 * decide whether the clipboard provider, the AppGallery provider and any configured market
 * providers go into a map keyed by name. Each provider is wrapped by the three-argument a, which
 * succeeds only with a click id. Once every wrapped task has finished, a listener prefers a
 * market's click id over the clipboard's and records the winning market name in c for a(). It
 * fails with code 103 when none succeeded.
 */
package com.huawei.agconnect.applinking.a.a;

import android.content.Context;

import com.huawei.agconnect.applinking.AppLinkingConfig;
import com.huawei.agconnect.applinking.AppLinkingException;
import com.huawei.agconnect.applinking.ReferrerProvider;
import com.huawei.agconnect.applinking.link.f;
import com.huawei.agconnect.common.api.Logger;
import com.huawei.hmf.tasks.OnCompleteListener;
import com.huawei.hmf.tasks.OnFailureListener;
import com.huawei.hmf.tasks.OnSuccessListener;
import com.huawei.hmf.tasks.Task;
import com.huawei.hmf.tasks.TaskCompletionSource;
import com.huawei.hmf.tasks.TaskExecutors;
import com.huawei.hmf.tasks.a.i;
import com.huawei.hmf.tasks.a.i$5;
import com.huawei.hmf.tasks.a.j$2;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.Executor;

/**
 * Reads the referrer from markets or the clipboard
 */
public class e {

    /**
     * AppGallery install referrer
     */
    private final a a = new a();

    /**
     * Android device clipboard
     */
    private final c b = new c();

    /**
     * Name of the market whose click id last won. Only a market win sets it, so a clipboard-only
     * or failed result leaves any earlier value in place.
     */
    private String c;

    /**
     * Fetch referrer from markets or clipboard
     *
     * @param context Context
     * @return Task<String> referrer
     */
    public Task<String> a(Context context) {
        final TaskCompletionSource<String> resultSource = new TaskCompletionSource<>();

        final Map<String, ReferrerProvider> providers = new HashMap<>();
        if (AppLinkingConfig.getInstance().isClipboardCheck()) {
            providers.put("clipboard", this.b);
        }
        if (AppLinkingConfig.getInstance().isMarketCheck()) {
            providers.put("AG", this.a);
            // putAll replaces entries with equal keys, so a configured provider named AG takes
            // over from the built-in one.
            providers.putAll(AppLinkingConfig.getInstance().getMarketsProvider());
        }
        final Map<String, Task<String>> tasks = new HashMap<>();
        for (Map.Entry<String, ReferrerProvider> entry : providers.entrySet()) {
            // All providers are started here in one pass; none waits for another.
            Task<String> task = a(context, entry.getKey(), entry.getValue());
            tasks.put(entry.getKey(), task);
        }

        // wait for all provider tasks, then hand the task list to the UI thread
        Collection<Task<String>> taskList = tasks.values();
        i allDone;
        if (taskList.isEmpty()) {
            allDone = new i<>();
            allDone.a((Object) null);
        } else {
            for (Task<String> task : taskList) {
                Objects.requireNonNull(task, "task can not is null");
            }
            allDone = new i<>();
            com.huawei.hmf.tasks.a.e counter = new com.huawei.hmf.tasks.a.e<>(taskList.size(), allDone);
            for (Task<String> task : taskList) {
                TaskExecutors executors = TaskExecutors.INSTANCE;
                // The same counter is registered for success, failure and cancellation, so every
                // task reports to it whichever way it ends.
                task.addOnSuccessListener(executors.mImmediate, counter);
                task.addOnFailureListener(executors.mImmediate, counter);
                task.addOnCanceledListener(executors.mImmediate, counter);
            }
        }
        j$2 listContinuation = new j$2(taskList);
        Executor uiThread = TaskExecutors.INSTANCE.mUiThread;
        i allTask = new i<>();
        allDone.addOnCompleteListener(uiThread, new i$5(allDone, allTask, listContinuation));
        allTask.addOnCompleteListener(new OnCompleteListener<List<Task<?>>>() {
            @Override public void onComplete(Task<List<Task<?>>> task) {
                String clickId = null;
                String clipboardId = null;
                String source = null;

                for (Map.Entry<String, Task<String>> entry : tasks.entrySet()) {
                    final String key = entry.getKey();

                    // Covers both failed and cancelled tasks; they are logged and otherwise
                    // ignored.
                    if (!entry.getValue().isSuccessful()) {
                        Logger.w("AppLinkingSDK", "read referrer from " + key + " fail :" + entry.getValue().getException());
                        continue;
                    } else {
                        String value = entry.getValue().getResult();
                        if ("clipboard".equals(key)) {
                            clipboardId = value;
                        } else {
                            // If several markets succeed, the last one in HashMap iteration order
                            // wins, and that order is unspecified.
                            clickId = value;
                            source = key;
                        }
                        Logger.d("AppLinkingSDK", "read referrer from " + key + " : " + value);
                    }
                }
                // Example: the clipboard gives x and AG gives y, so y is returned and c becomes
                // AG. If AG had failed, x would be returned and c left untouched.
                if (clickId != null) {
                    c = source;
                    resultSource.setResult(clickId);
                } else if (clipboardId != null) {
                    resultSource.setResult(clipboardId);
                } else {
                    resultSource.setException(new AppLinkingException("not find click id", 103));
                }
            }
        });

        return resultSource.getTask();
    }

    /**
     * Fetch referrer from specified provider
     *
     * @param context Context
     * @param providerName provider name
     * @param provider provider
     */
    public Task<String> a(Context context, final String providerName, ReferrerProvider provider) {
        final TaskCompletionSource<String> source = new TaskCompletionSource<>();

        // With a null provider nothing ever completes the source, so the returned task stays
        // pending.
        if (provider != null) {
            provider.getCustomReferrer(context).addOnSuccessListener(new OnSuccessListener<String>() {
                @Override public void onSuccess(String referrer) {
                    // Only a non-null click id completes the task successfully; otherwise it fails
                    // with code 109 naming the provider.
                    String clickId = (String) f.a(referrer).get("agc_click_id");
                    if (clickId != null) {
                        source.setResult(clickId);
                    } else {
                        source.setException(new AppLinkingException("not find refer from " + providerName, 109));
                    }
                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override public void onFailure(Exception e) {
                    // Provider failures pass through unchanged and keep their original error code.
                    source.setException(e);
                }
            });
        }
        return source.getTask();
    }

    /**
     * Returns null until a market result has won at least once.
     */
    public String a() {
        return c;
    }
}
