// Stand-in for Play services' OnSuccessListener (Task.addOnSuccessListener).
package com.google.android.gms.tasks;

public interface OnSuccessListener<TResult> {
    void onSuccess(TResult result);
}
