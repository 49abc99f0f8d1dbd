// Stand-in for the Google Play services Tasks API (a Google service not available here): a task that has
// already succeeded, so listeners run at once.
package com.google.android.gms.tasks;

public class Task<TResult> {

    private final TResult result;

    public Task(TResult result) {
        this.result = result;
    }

    /**
     * Runs the listener at once on the calling thread, unlike Play services, which delivers it on
     * the main thread.
     */
    public Task<TResult> addOnSuccessListener(OnSuccessListener<? super TResult> listener) {
        listener.onSuccess(result);
        return this;
    }
}
