// Stand-in for Play services' OnFailureListener (Task.addOnFailureListener).
package com.google.android.gms.tasks;

public interface OnFailureListener {
    void onFailure(Exception e);
}
