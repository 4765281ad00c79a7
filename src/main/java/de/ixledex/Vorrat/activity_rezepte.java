/*
 * Declares an empty activity that adds nothing to AppCompatActivity.
 */
package de.ixledex.Vorrat;

import androidx.appcompat.app.AppCompatActivity;

public class activity_rezepte extends AppCompatActivity {
}
