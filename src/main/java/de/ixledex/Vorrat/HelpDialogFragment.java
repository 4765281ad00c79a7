/*
 * Shows a help, about or consent dialog as an Android DialogFragment built from a layout resource
 * and either a string resource or a raw HTML message. The static show, showWithLayout and
 * showMessage entry points write the layout, text and theme into static fields and then show a new
 * instance; onCreateDialog reads those fields back, wires whichever optional buttons the inflated
 * layout contains, and renders the text. onSaveInstanceState and onCreateDialog carry the text and
 * layout IDs across recreation, and onDestroy clears the static text state and fires the one-shot
 * dismiss listener. setDismissListener has to be called after a show call, because every show path
 * resets the listener to null.
 */
package de.ixledex.Vorrat;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import app.pantry.ConfigHelper;
import app.pantry.AdPersonalization;
import app.pantry.LicenseCheck;
import app.pantry.Logger;
import app.pantry.ResourceIds;
import app.pantry.ResourceIdsOne;
import app.pantry.ResourceIds2;
import app.pantry.SharedPrefs;
import app.pantry.TableStore;

public class HelpDialogFragment extends DialogFragment {
    private static final String TAG = "hilfe";

    private static final String RELEASE_DATE = "19.08.2025";

    /**
     * Only ever set to false by the static entry points, so onCreateDialog takes the TextView
     * branch in every call shown here.
     */
    private static boolean useWebView;
    /**
     * Static, so each onCreateDialog resets it to true before the buttons are inspected; any
     * consent or write button found in the layout sets it to false.
     */
    private static boolean showOkButton = true;

    /**
     * Listener for the dismission of the dialog
     */
    public interface DismissListener {
        void onDismiss();
    }

    /**
     * One-shot callback; onDestroy calls it at most once and then clears it.
     */
    private static DismissListener dismissListener;

    /**
     * Holds the instance most recently shown by showInternal or showMessage; a later show call
     * replaces it.
     */
    private static HelpDialogFragment instance;

    private static boolean useNightTheme;
    /**
     * Layout and text are passed to the fragment through these statics rather than arguments, so
     * they must be set before show() and are read in onCreateDialog.
     */
    private static int layoutResId;
    private static int textResId;
    /**
     * Raw HTML used only when textResId is 0; set by showMessage and cleared by showInternal and
     * onDestroy.
     */
    private static String message;
    private View rootView;
    private TextView textView;
    /**
     * Page name taken from a leading "#name " prefix of the text and passed to openWebPage by the
     * web page button.
     */
    private String targetPage = "";
    private WebView webView;

    AdHelper helper;

    /**
     * Returns true only if startActivity did not throw, for example when no activity can handle
     * the VIEW intent; the failure is logged in debug builds and otherwise ignored.
     */
    private static boolean openInBrowser(Activity activity, String url) {
        boolean ok = false;
        Uri uri5 = Uri.parse(url);
        Intent request = new Intent(Intent.ACTION_VIEW, uri5);
        try {
            activity.startActivity(request);
            ok = true;
        } catch (Exception e) {
            if (TableStore.debug) {
                Logger.errorWithThrowable(TAG, "browser", e);
            }
        }
        return ok;
    }

    /**
     * Show a help dialog depending on the currently selected color theme.
     *
     * @param activity the calling activity
     * @param msgId    resource ID of text in res/values<neutral>/strings.xml
     */
    public static void show(final Activity activity, final int msgId) {
        useWebView = false;
        // The night layout is chosen when ConfigHelper reports enabled, otherwise the normal help
        // layout.
        if (ConfigHelper.isEnabled()) {
            useNightTheme = true;
            showInternal(activity, msgId, ResourceIdsOne.helpDialogNight);
        } else {
            useNightTheme = false;
            showInternal(activity, msgId, ResourceIdsOne.helpDialog);
        }
    }

    /**
     * Show a help dialog with specified layout and resource ID.
     *
     * @param activity the calling activity
     * @param msgId    resource ID of text in res/values<neutral>/strings.xml
     * @param id       resource ID of layout
     */
    public static void showWithLayout(final Activity activity, final int msgId, final int id) {
        // The caller's layout is used as given, and the night flag is cleared.
        useWebView = false;
        useNightTheme = false;
        showInternal(activity, msgId, id);
    }

    /**
     * Show a message which may be defined with HTML tags.
     * Note: a message starting with # is 'special'
     * the text after '#' up to the first blank is interpreted as
     * a web page (e.g. #list), the rest is normal text.
     * There will be a button showing
     * "#list" which will load List... on the web page.
     *
     * @param activity the calling activity
     * @param msg      the message (or content)
     */
    public static void showMessage(final Activity activity, final String msg) {
        useWebView = false;
        // Unlike showInternal, the message path leaves textResId at 0, so onCreateDialog falls
        // through to the message field.
        dismissListener = null;
        if (ConfigHelper.isEnabled()) {
            useNightTheme = true;
            layoutResId = ResourceIdsOne.helpDialogNight;
        } else {
            useNightTheme = false;
            layoutResId = ResourceIdsOne.helpDialog;
        }
        textResId = 0;
        message = msg;
        instance = new HelpDialogFragment();
        final FragmentManager fm = activity.getFragmentManager();
        if (fm != null) {
            // As in showInternal, an exception from show() only gets logged.
            try {
                instance.show(fm, "namedialog");
            } catch (Exception e) {
                if (TableStore.debug) {
                    Logger.errorWithThrowable(TAG, "dialog", e);
                }
            }
        }
    }

    /**
     * Supply a listener for dismissing the dialog.
     *
     * @param listener the object to be called after dialog was dismissed
     */
    public static void setDismissListener(final DismissListener listener) {
        // Takes effect only for the current dialog, since the next show call clears it and
        // onDestroy clears it after use.
        dismissListener = listener;
    }

    /**
     * Sets up state for a string resource text: message is cleared so the resource wins, and any
     * earlier dismiss listener is dropped.
     */
    private static void showInternal(final Activity activity, final int id, final int dstId) {
        layoutResId = dstId;
        textResId = id;
        message = null;
        dismissListener = null;
        instance = new HelpDialogFragment();
        final FragmentManager fm = activity.getFragmentManager();
        if (fm != null) {
            try {
                instance.show(fm, "namedialog");
            } catch (Exception e) {
                if (TableStore.debug) {
                    Logger.errorWithThrowable(TAG, "dialog", e);
                }
            }
        }
    }

    /**
     * Stores the consent under the key that VorratsManager reads it from at the next start.
     */
    private void storeConsent(String value) {
        // getActivity() is dereferenced directly, so this may only run while the fragment is
        // attached, as it is inside the button click handlers.
        Application app = getActivity().getApplication();
        if (app instanceof VorratsManager) {
            SharedPrefs.putStringNow(((VorratsManager) app).consentKey, value);
        }
    }

    private void openWebPage(String targetPage) {
        if (TableStore.debug) {
            Logger.debug(TAG, "web " + targetPage);
        }
        // The URL comes from a format string resource with the page name as its argument, for
        // example "faq.html" from the FAQ button.
        Uri uri6 = Uri.parse(getString(ResourceIds2.webPageUrl,
                targetPage));
        Intent viewIntent = new Intent(Intent.ACTION_VIEW, uri6);
        // The browser is only started when some activity resolves the intent; the dialog is
        // dismissed either way.
        if (viewIntent.resolveActivity(getActivity().getPackageManager()) != null) {
            Vorrat.externalPageOpened = true;
            getActivity().startActivity(viewIntent);
        }
        getDialog().dismiss();
    }

    @Override
    public void onAttach(final Context context) {
        if (TableStore.debug) {
            Logger.debug(TAG, "onAttach");
        }
        super.onAttach(context);
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        if (TableStore.debug) {
            Logger.debug(TAG, "onCreateDialog");
        }
        // Requests a title-less Holo light style before the AlertDialog is built.
        setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Holo_Light);
        // Only the text and layout IDs are saved, not message, so a recreated message dialog shows
        // whatever the static field still holds, or an empty text if it was cleared.
        if (savedInstanceState != null) {
            if (TableStore.debug) {
                Logger.debug(TAG, "restoreInstance");
            }
            textResId = savedInstanceState.getInt("txt");
            layoutResId = savedInstanceState.getInt("layout");
        }
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Inflated with no parent and handed to the builder later through setView.
        rootView = getActivity().getLayoutInflater().inflate(layoutResId, null);

        helper = new AdHelper(getActivity(), AdHelper.Screen.hilfeID);

        // Every dialog starts with its OK button; the action buttons below hide it again.
        showOkButton = true;

        // Every view lookup here may return null, and each optional button is wired only when the
        // layout contains it.
        textView = rootView.findViewById(ResourceIds.helpText);
        final TextView licenseNote = rootView.findViewById(ResourceIds.licenseNote);
        if (licenseNote != null) {
            licenseNote.setOnClickListener(view -> LicenseCheck.rejectWithMessage(getActivity(), getActivity().getBaseContext()));
        }

        final Button no_help = rootView.findViewById(ResourceIds.noHelpButton);
        if (no_help != null) {
            no_help.setOnClickListener(view -> {
                // suppress welcome text
                Vorrat.noStartHelp = true;
                // Persisted as "noStHelp" so the welcome text stays suppressed across launches,
                // besides the in-memory flag.
                SharedPrefs.putBoolean("noStHelp", true);
                getDialog().dismiss();
            });
        }
        final Button no_ads = rootView.findViewById(ResourceIds.allowPersonalizedAdsButton);
        if (no_ads != null) {
            // A consent dialog must be answered with one of its two buttons, so the OK button is
            // hidden.
            showOkButton = false;
            no_ads.setOnClickListener(view -> {
                // permit personalized ads
                VorratsManager.personalizedAds = true;
                Vorrat.personalizedAdsDeclined = false;
                // "wdecl" and "wobt" are kept complementary: granting stores "" and "J", declining
                // stores "J" and "".
                SharedPrefs.putStringNow("wdecl", "");
                SharedPrefs.putStringNow("wobt", "J");
                // storeConsent writes "1" for grant and "0" for decline under the key
                // VorratsManager reads at the next start.
                storeConsent("1");
                AdPersonalization.setPersonalizeAds(true);
                getDialog().dismiss();
            });
        }
        final Button allow_ads = rootView.findViewById(ResourceIds.declinePersonalizedAdsButton);
        if (allow_ads != null) {
            showOkButton = false;
            allow_ads.setOnClickListener(view -> {
                // modify consent NOT to allow personalized ads
                VorratsManager.personalizedAds = false;
                Vorrat.personalizedAdsDeclined = true;
                SharedPrefs.putStringNow("wdecl", "J");
                SharedPrefs.putStringNow("wobt", "");
                storeConsent("0");
                AdPersonalization.setPersonalizeAds(false);
                getDialog().dismiss();
            });
        }

        final Button writeB = rootView.findViewById(ResourceIds.writeButton);
        if (writeB != null) {
            showOkButton = false;
            final Activity activity = getActivity();
            writeB.setOnClickListener(view -> {
                // The contact URI from resources is opened through the same VIEW intent helper as
                // web links.
                String email = getString(ResourceIds2.contactUri);
                openInBrowser(activity, email);
                getDialog().dismiss();
            });
        }

        if (useWebView) {
            // show content via WebView
            if (textView != null)
                textView.setVisibility(View.INVISIBLE);
            final String content = getString(textResId, getString(ResourceIds2.appName), RELEASE_DATE);
            if (TableStore.debug) {
                Logger.debug(TAG, content);
            }
            webView.loadData(content, "text/html", "utf-8");
        } else {
            if (webView != null)
                webView.setVisibility(View.INVISIBLE);
            String html;
            if (textResId != 0) {
                try {
                    // The about text is a format string filled with the app name, the release date
                    // and the computed check code; every other resource is used as is.
                    if (textResId == ResourceIds2.aboutText) {
                        html = getString(textResId, getString(ResourceIds2.appName), RELEASE_DATE, Vorrat.computeCheckCode());
                    } else {
                        html = getString(textResId);
                    }
                } catch (Resources.NotFoundException nf) {
                    if (TableStore.debug) {
                        Logger.errorWithThrowable(TAG, "DialogText " + textResId, nf);
                    }
                    html = getString(ResourceIds2.textNotFound);
                }
            } else {
                html = message != null ? message : "";
            }
            final Button targetB = rootView.findViewById(ResourceIds.webPageButton);
            if (targetB != null) {
                // Example: "#list Pick items" gives ix 5, targetPage "list" and html "Pick items".
                // With no blank, as in "#list", the text keeps its '#' and the button stays
                // visible without a listener.
                if (!html.isEmpty() && html.charAt(0) == '#') {
                    // the text after '#' up to the first blank is interpreted as
                    // a web page (e.g. #list), the rest is normal text. There will be a button showing
                    // "#list" which will load List... on the web page
                    final int ix = html.indexOf(' ');
                    if (ix >= 0) {
                        targetPage = html.substring(1, ix);
                        html = html.substring(ix + 1);
                        targetB.setOnClickListener(view -> openWebPage(targetPage));
                    }
                } else {
                    targetB.setVisibility(View.INVISIBLE);
                }
            }
            // Layouts without a write button get trailing paragraphs appended after the text.
            if (writeB == null)
                html += "<p> <p>.\n";

            // HTML link to the web documentation
            final Button called = rootView.findViewById(ResourceIds.faqButton);
            if (called != null) {
                called.setOnClickListener(view -> openWebPage("faq.html"));
            }
            // The flags overload of Html.fromHtml exists from API 24; older devices use the
            // single-argument form.
            if (Build.VERSION.SDK_INT >= 24) {
                textView.setText(Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY));
            } else {
                //noinspection deprecation
                textView.setText(Html.fromHtml(html));
            }
        }
        builder.setView(rootView);
        final Button okB = rootView.findViewById(ResourceIds.okButton);
        if (okB != null) {
            // showOkButton is final here, because all button checks above have already run.
            if (showOkButton) {
                okB.setOnClickListener(view -> {
                    if (TableStore.debug) {
                        Logger.debug(TAG, "OK");
                    }
                    getDialog().dismiss();
                });
            } else {
                okB.setVisibility(View.INVISIBLE);
            }
        }
        final AlertDialog dialog = builder.create();
        return dialog;
    }

    @Override
    public void onDestroy() {
        if (TableStore.debug) {
            Logger.debug(TAG, "onDestroy");
        }
        super.onDestroy();
        // Clears the static text state so that a later dialog does not reuse it, and turns the
        // banner back on.
        textResId = 0;
        message = null;
        VorratsManager.bannerEnabled = true;
        if (dismissListener != null) {
            // The listener is cleared before the call, so a listener that registers a new one for
            // a following dialog keeps it.
            final DismissListener l = dismissListener;
            dismissListener = null;
            if (TableStore.debug) {
                Logger.verbose(TAG, "call endeListener");
            }
            l.onDismiss();
        }
    }

    @Override
    public void onPause() {
        if (TableStore.debug) {
            Logger.debug(TAG, "onPause");
        }
        // AdPersonalization.prepare runs on pause and release on resume, so each call to one is
        // paired with a later call to the other while the dialog is visible.
        AdPersonalization.prepare();
        super.onPause();
    }

    @Override
    public void onResume() {
        if (TableStore.debug) {
            Logger.debug(TAG, "onResume");
        }
        AdPersonalization.release();
        super.onResume();
        // When Vorrat.checkLicense is set, the license is checked again each time the dialog
        // resumes.
        if (Vorrat.checkLicense) {
            LicenseCheck.checkAccess(getActivity(), getActivity());
        }
    }

    @Override
    public void onSaveInstanceState(final Bundle instanceState) {
        if (TableStore.debug) {
            Logger.debug(TAG, "saveInstance");
        }
        super.onSaveInstanceState(instanceState);
        // Stored under "txt" and "layout", the keys onCreateDialog reads back when
        // savedInstanceState is not null.
        instanceState.putInt("txt", textResId);
        instanceState.putInt("layout", layoutResId);
    }

    @Override
    public void onStart() {
        if (TableStore.debug) {
            Logger.debug(TAG, "onStart");
        }
        super.onStart();
        final Dialog dialog = getDialog();
        if (dialog != null) {
            if (TableStore.debug) {
                Logger.debug(TAG, "setLayout");
            }
            // The window is widened to the full screen width after super.onStart, with its height
            // still fitted to the content.
            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }

    @Override
    public void onStop() {
        if (TableStore.debug) {
            Logger.debug(TAG, "onStop");
        }
        super.onStop();
    }
}
