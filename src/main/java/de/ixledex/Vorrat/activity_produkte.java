package de.ixledex.Vorrat;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The stock list (filled in later).
 */
public class activity_produkte extends AppCompatActivity {
}
