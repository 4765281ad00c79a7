package app.pantry;

import android.view.View;
import android.widget.Button;

/**
 * Haelt einen Auswahl-Button. Der Button traegt den Halter als Tag, damit ein Klick ihn wieder
 * findet: (ButtonHolder) view.getTag().
 */
public class ButtonHolder {

    private final Button button;

    public ButtonHolder(Button button) {
        this.button = button;
        button.setTag(this);
    }

    public Button getButton() {
        return button;
    }

    public View getView() {
        return button;
    }

    public CharSequence getText() {
        return button.getText();
    }

    public void setText(String text) {
        button.setText(text);
    }

    public void setLabel(String text) {
        button.setText(text);
    }

    /** der im Popup gewaehlte Eintrag */
    public void setValue(String text) {
        button.setText(text);
    }
}
