/*
 * Shows each dialog over a freshly set-up main screen and drives it through its buttons, counting
 * callback runs in confirmed. It covers the two confirm dialogs, the camera permission rationale,
 * HTML text dialogs, the help fragment with its button variants and the personalised-ads consent,
 * which a newly created application object must read back. Helpers idle the main looper after each
 * show or click, so the dialog state is current when the test checks it.
 */
package de.ixledex.Vorrat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import app.pantry.AppState;
import app.pantry.TableStore;

/** the dialogs as their callers use them, shown over the main screen */
@RunWith(RobolectricTestRunner.class)
public class DialogsTest {

    /**
     * Set up anew before every test.
     */
    private Vorrat main;
    /**
     * Counts how often a dialog's callback has run; reset to zero before each test.
     */
    private int confirmed;

    @Before
    public void start() {
        AppState.database = null;
        TableStore.ready = false;
        // With noConfirmDelete false the confirm dialog actually asks instead of confirming at
        // once.
        Vorrat.noConfirmDelete = false;
        main = Robolectric.buildActivity(Vorrat.class).setup().get();
        confirmed = 0;
    }

    private static AlertDialog shown() {
        // Idling first lets a show() that was posted to the main looper take effect.
        ShadowLooper.idleMainLooper();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Fails unless the latest dialog is on screen; the cast then requires an AlertDialog.
        assertTrue(dialog.isShowing());
        return (AlertDialog) dialog;
    }

    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Runs work the button's listener posted, such as a dismiss or the callback.
        ShadowLooper.idleMainLooper();
    }

    private static String message(AlertDialog dialog) {
        // The standard android.R.id.message view holds the dialog's text.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void confirmDialogAsksUnlessTheSettingIsOffAndOnlyYesConfirms() {
        new ConfirmDialog(main, R.string.menuesReset, () -> confirmed++);
        AlertDialog dialog = shown();
        // The same resource appears as plain Alle zeigen in ConfirmDialog2 below, so this dialog
        // phrases it as a question.
        assertEquals("Wirklich Alle zeigen?", message(dialog));
        click(dialog, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(0, confirmed);
        new ConfirmDialog(main, R.string.menuesReset, () -> confirmed++);
        click(shown(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, confirmed);

        // settings: "Löschen bestätigen" off
        Vorrat.noConfirmDelete = true;
        // With the setting on, the callback runs at once and no dialog is shown, so the count
        // reaches 2 without a click.
        new ConfirmDialog(main, R.string.menuesReset, () -> confirmed++);
        assertEquals(2, confirmed);
        // a caller that always asks
        new ConfirmDialog(main, R.string.menuesReset, true, () -> confirmed++);
        // The extra true argument makes the dialog ask despite the setting; nobody clicks, so the
        // count stays 2.
        assertEquals(2, confirmed);
    }

    @Test
    public void confirmDialog2HasOkAsPositiveAndCancelAsNegativeButton() {
        // Cancel closes without running the callback, and OK runs it once.
        ConfirmDialog2 ask = new ConfirmDialog2(main, R.string.menuesReset, () -> confirmed++);
        AlertDialog dialog = shown();
        assertEquals("Alle zeigen", message(dialog));
        assertEquals("Abbrechen", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        click(dialog, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(0, confirmed);
        ask = new ConfirmDialog2(main, R.string.menuesReset, () -> confirmed++);
        dialog = shown();
        assertEquals("OK", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, confirmed);
        ask.dismiss();
        // the caller closes a dialog that is still open
        ask = new ConfirmDialog2(main, R.string.menuesReset, () -> confirmed++);
        dialog = shown();
        // dismiss closes a dialog the user has not answered.
        ask.dismiss();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void cameraPermissionExplainsInAnHtmlDialogAndAsksAfterOk() {
        // With the rationale flag set the check shows an explanation first and reports no
        // permission yet.
        shadowOf(main.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        assertFalse(CameraPermission.checkCameraPermission(main, main));
        AlertDialog dialog = shown();
        assertTrue(message(dialog).startsWith("Zum Scannen von Barcodes braucht Vorrat die Kamera."));
        // Nothing is requested while the explanation is still open.
        assertEquals(null, shadowOf(main).getLastRequestedPermission());
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        // OK is what triggers the actual camera permission request.
        assertEquals(Manifest.permission.CAMERA, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);

        shadowOf(main).grantPermissions(Manifest.permission.CAMERA);
        // Once granted, the check returns true.
        assertTrue(CameraPermission.checkCameraPermission(main, main));
    }

    @Test
    public void htmlAlertDialogShowsParagraphsAsHtml() {
        // Two paragraphs come out as two lines of text with a blank line between them.
        new HtmlAlertDialog(main, "<p>Erster</p><p>Zweiter</p>", () -> confirmed++);
        AlertDialog dialog = shown();
        assertEquals("Erster\n\nZweiter", message(dialog).trim());
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, confirmed);
        // Text without paragraphs is shown as written, with <b> left in it; a null callback still
        // lets OK close the dialog.
        new HtmlAlertDialog(main, "ohne <b>Absatz", null);
        dialog = shown();
        assertEquals("ohne <b>Absatz", message(dialog));
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        assertFalse(dialog.isShowing());
    }

    private HelpDialogFragment showHelp(Runnable show) {
        return showHelp(main, show);
    }

    private static HelpDialogFragment showHelp(android.app.Activity screen, Runnable show) {
        // executePendingTransactions adds the fragment at once, so findFragmentByTag can see it
        // under namedialog.
        show.run();
        screen.getFragmentManager().executePendingTransactions();
        ShadowLooper.idleMainLooper();
        // The cast fails unless the shown fragment is the help fragment.
        return (HelpDialogFragment) screen.getFragmentManager().findFragmentByTag("namedialog");
    }

    @Test
    public void helpEntryOfAScreenShowsItsTopic() {
        Button places = null;
        LinearLayout buttons = main.findViewById(R.id.startButtons);
        for (int i = 0; i < buttons.getChildCount(); i++) {
            // Picks the start button labelled Lagerorte; if none has that text, places stays null
            // and the click below throws.
            if (((Button) buttons.getChildAt(i)).getText().toString().equals("Lagerorte")) places = (Button) buttons.getChildAt(i);
        }
        places.performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        // The Lagerorte screen is built with the intent the button started.
        android.app.Activity screen = Robolectric.buildActivity(activity_lagerorte.class, intent).setup().get();
        HelpDialogFragment help = showHelp(screen, () -> shadowOf(screen).clickMenuItem(R.id.mnuHilfe));
        assertTrue(help.getDialog().isShowing());
        String text = ((TextView) view(help, R.id.helpText)).getText().toString();
        // Either of the two Lagerorte texts counts as the screen's help topic.
        assertTrue(text, text.startsWith(screen.getString(R.string.infoLagerorte))
                || text.startsWith(screen.getString(R.string.infoLagerorteAuswaehlen)));
    }

    private static View view(HelpDialogFragment help, int id) {
        // Reads the view from the fragment's dialog, not from the activity.
        return help.getDialog().findViewById(id);
    }

    @Test
    public void helpShowsItsTopicAndAskingOnceMoreShowsOkAgain() {
        // the free version's help: the consent and contact buttons replace OK
        HelpDialogFragment help = showHelp(() -> HelpDialogFragment.show(main, R.string.aboutText));
        String about = ((TextView) view(help, R.id.helpText)).getText().toString();
        // The about text begins with the app name, a date line and the check code.
        assertTrue(about, about.startsWith("Vorrat\nStand: 19.08.2025\nPrüfcode: " + Vorrat.computeCheckCode()));
        // OK and the web page button are hidden in this variant, replaced by the other buttons.
        assertEquals(View.INVISIBLE, view(help, R.id.okButton).getVisibility());
        assertEquals(View.INVISIBLE, view(help, R.id.webPageButton).getVisibility());
        // The write button starts an email intent to the app's contact address.
        view(help, R.id.writeButton).performClick();
        assertEquals(Uri.parse("mailto:vorrat@example.org"), shadowOf(main).getNextStartedActivity().getData());

        // showWithLayout with the help_dialog layout brings back the OK button.
        help = showHelp(() -> HelpDialogFragment.showWithLayout(main, R.string.ok, R.layout.help_dialog));
        assertEquals(View.VISIBLE, view(help, R.id.okButton).getVisibility());
        view(help, R.id.okButton).performClick();
        ShadowLooper.idleMainLooper();
        // After OK the fragment may have no dialog at all, so the check accepts either a missing
        // or a hidden dialog.
        assertFalse(help.getDialog() != null && help.getDialog().isShowing());

        // "#page text": the text and a button to the page
        help = showHelp(() -> HelpDialogFragment.showMessage(main, "#liste Listen anlegen"));
        assertTrue(((TextView) view(help, R.id.helpText)).getText().toString().startsWith("Listen anlegen"));
        assertEquals(View.VISIBLE, view(help, R.id.webPageButton).getVisibility());
    }

    /** the application object of a new process: it reads the stored consent */
    private void newProcess() {
        // Creating the application object directly and attaching the main screen's application
        // context via reflection, because attachBaseContext is protected, gives it a working
        // context before onCreate.
        VorratsManager app = new VorratsManager();
        ReflectionHelpers.callInstanceMethod(ContextWrapper.class, app, "attachBaseContext",
                ReflectionHelpers.ClassParameter.from(Context.class, main.getApplicationContext()));
        // onCreate is where the stored consent is read back into personalizedAds.
        app.onCreate();
    }

    @Test
    public void adConsentIsReadBackAtTheNextStart() {
        HelpDialogFragment help = showHelp(() -> HelpDialogFragment.show(main, R.string.ok));
        view(help, R.id.allowPersonalizedAdsButton).performClick();
        assertTrue(VorratsManager.personalizedAds);
        // The static is reset by hand, so only the stored value can bring it back to true.
        VorratsManager.personalizedAds = false;
        newProcess();
        assertTrue(VorratsManager.personalizedAds);

        help = showHelp(() -> HelpDialogFragment.show(main, R.string.ok));
        // Declining is stored the same way, and a new process reads back false.
        view(help, R.id.declinePersonalizedAdsButton).performClick();
        assertFalse(VorratsManager.personalizedAds);
        VorratsManager.personalizedAds = true;
        newProcess();
        assertFalse(VorratsManager.personalizedAds);
    }
}
