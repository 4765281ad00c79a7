package de.ixledex.Vorrat;

import androidx.appcompat.app.AppCompatActivity;

public class activity_such_template extends AppCompatActivity {
}
