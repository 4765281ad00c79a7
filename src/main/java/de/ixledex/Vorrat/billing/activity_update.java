package de.ixledex.Vorrat.billing;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import androidx.core.view.WindowCompat;

import app.pantry.ResourceIdsOne;

/**
 * The window is drawn edge to edge after super.onCreate and before the content view is set.
 */
public class activity_update extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        setContentView(ResourceIdsOne.updateLayout);
    }
}
