package de.ixledex.Vorrat.billing;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import b.s_2;

import app.pantry.ResourceIdsOne;

/**
 * s_2.a is given the activity after super.onCreate and before the content view is set.
 */
public class activity_update extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        s_2.a(this);
        setContentView(ResourceIdsOne.updateLayout);
    }
}
