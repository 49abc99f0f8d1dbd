// Stand-in for the Google Play services Tasks API (a Google service not available here): told a task's result.
package com.google.android.gms.tasks;

public interface OnSuccessListener<TResult> {
    void onSuccess(TResult result);
}
