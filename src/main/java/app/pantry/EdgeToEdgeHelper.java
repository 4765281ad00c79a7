/*
 * Sets up the system bars and inset padding for an activity on SDK 35 and newer; on older versions
 * it returns at once. It clears fullscreen, lets the decor fit system windows, chooses light or
 * dark bar icons and shows both bars. The same icon and behaviour setup runs once more after being
 * posted to the decor view. Two inset listeners then pad the inner layout at the top and the
 * coordinator layout at the bottom, by the combined system-bar, cutout and keyboard insets.
 */
package app.pantry;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.WindowInsetsCompat;

import com.google.android.material.appbar.AppBarLayout;

public abstract class EdgeToEdgeHelper {
  /**
   * The SDK check runs once per process and is cached in edgeToEdgeSupported.
   */
  private static boolean initialized;
  private static boolean edgeToEdgeSupported;

  public static void setupSystemBars(final Activity activity, final boolean statusLight, final boolean navLight) {
    
    if (!initialized) {
      initialized = true;
      edgeToEdgeSupported = Build.VERSION.SDK_INT >= 35;
    }

    if (!edgeToEdgeSupported) return;

    final Window window = activity.getWindow();
    final View root = window.getDecorView();

    window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

    root.setSystemUiVisibility(0);

    androidx.core.view.WindowCompat.setDecorFitsSystemWindows(window, true);

    // Icons der System-Leisten hell oder dunkel
    androidx.core.view.WindowInsetsControllerCompat insetsController = androidx.core.view.WindowCompat.getInsetsController(window, root);
    if (insetsController != null) {
      insetsController.setSystemBarsBehavior(1);
      insetsController.setAppearanceLightStatusBars(statusLight);
      insetsController.setAppearanceLightNavigationBars(navLight);
      insetsController.show(WindowInsetsCompat.Type.statusBars() | WindowInsetsCompat.Type.navigationBars());
    }

    // The repeat runs from the decor view's message queue and uses the named swipe behaviour
    // constant together with the same icon choices.
    root.post(() -> {
      // same setup again once the view has been posted
      androidx.core.view.WindowInsetsControllerCompat controller = androidx.core.view.WindowCompat.getInsetsController(window, root);
      if (controller != null) {
        controller.setSystemBarsBehavior(androidx.core.view.WindowInsetsControllerCompat.BEHAVIOR_SHOW_BARS_BY_SWIPE);
        controller.setAppearanceLightStatusBars(statusLight);
        controller.setAppearanceLightNavigationBars(navLight);
        controller.show(WindowInsetsCompat.Type.statusBars() | WindowInsetsCompat.Type.navigationBars());
      }
    });

    AppBarLayout appBar = activity.findViewById(ResourceIds.appbar);

    // --- Content: top padding from the insets -----------------------------

    final RelativeLayout content = activity.findViewById(ResourceIds.innenLayout);
    if (content != null) {
      // Only the top padding is replaced and the other sides keep their values. The insets are
      // returned unchanged so that they keep propagating to other views.
      androidx.core.view.ViewCompat.setOnApplyWindowInsetsListener(content, (v, insets) -> {
        androidx.core.graphics.Insets bars = insets.getInsets(
                WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout() | WindowInsetsCompat.Type.ime());
        v.setPadding(v.getPaddingLeft(), bars.top,
                v.getPaddingRight(), v.getPaddingBottom());
        if (TableStore.debug) Logger.debug("uiHelp", "content top=" + bars.top);
        return insets;
      });
      // Asks for an inset pass now so the padding is set without waiting for the next layout
      // change.
      androidx.core.view.ViewCompat.requestApplyInsets(content);
    }

    // --- Root: bottom padding from the insets -----------------------------

    final CoordinatorLayout coordiLayout = activity.findViewById(ResourceIds.coordinatorLayout);
    if (coordiLayout != null) {
      // Because the keyboard inset is included, the bottom padding grows to the keyboard's height
      // while it is shown and shrinks back when it closes.
      androidx.core.view.ViewCompat.setOnApplyWindowInsetsListener(coordiLayout, (v, insets) -> {
        androidx.core.graphics.Insets bars = insets.getInsets(
                WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout() | WindowInsetsCompat.Type.ime());
        v.setPadding(v.getPaddingLeft(), v.getPaddingTop(),
                v.getPaddingRight(), bars.bottom);
        if (TableStore.debug) Logger.debug("uiHelp", "root bottom=" + bars.bottom);
        return insets;
      });
      androidx.core.view.ViewCompat.requestApplyInsets(coordiLayout);
    }
  }

}
