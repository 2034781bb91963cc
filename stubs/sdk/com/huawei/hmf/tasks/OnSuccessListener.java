// Stand-in for Huawei HMF tasks' OnSuccessListener (com.huawei.hmf:tasks, not served here).
package com.huawei.hmf.tasks;

public interface OnSuccessListener<TResult> {
    void onSuccess(TResult result);
}
