/* Stand-in for Google Play services' Task listener (see GoogleSignIn). */
package com.google.android.gms.tasks;

public interface OnCompleteListener<T> {
    void onComplete(Task<T> task);
}
