// Stand-in for the Google Play services success listener, which comes with the Play services
// libraries and cannot be had here.
package com.google.android.gms.tasks;

public interface OnSuccessListener<TResult> {
    void onSuccess(TResult result);
}
