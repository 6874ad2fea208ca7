// Stand-in for the Google Play services failure listener, which comes with the Play services
// libraries and cannot be had here.
package com.google.android.gms.tasks;

public interface OnFailureListener {
    void onFailure(Exception e);
}
