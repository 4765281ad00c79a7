package de.ixledex.Vorrat;

import androidx.appcompat.app.AppCompatActivity;

public class activity_kategorie extends AppCompatActivity {
}
