// Stand-in for Play Core's Task (com.google.android.play:core, not served here): a task that is complete
// from the start; a success listener runs on the executor it is added with.
package com.google.android.play.core.tasks;

import java.util.concurrent.Executor;

public class Task<ResultT> {
    private final ResultT result;

    public Task(ResultT result) {
        this.result = result;
    }

    public Task<ResultT> addOnSuccessListener(Executor executor, OnSuccessListener<? super ResultT> listener) {
        executor.execute(() -> listener.onSuccess(result));
        return this;
    }
}
