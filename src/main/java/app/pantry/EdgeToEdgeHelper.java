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
      insetsController.c(1);
      insetsController.b(statusLight);
      insetsController.a(navLight);
      insetsController.d(WindowInsetsCompat.Type.g() | WindowInsetsCompat.Type.f());
    }

    root.post(() -> {
      // same setup again once the view has been posted
      androidx.core.view.WindowInsetsControllerCompat ic2 = androidx.core.view.WindowCompat.getInsetsController(window, root);
      if (ic2 != null) {
        ic2.c(1);
        ic2.b(statusLight);
        ic2.a(navLight);
        ic2.d(WindowInsetsCompat.Type.g() | WindowInsetsCompat.Type.f());
      }
    });

    AppBarLayout appBar = activity.findViewById(ResourceIds.appbar);

    // --- Content: top padding from the insets -----------------------------

    final RelativeLayout content = (RelativeLayout) activity.findViewById(ResourceIds.innenLayout);
    if (content != null) {
      androidx.core.view.ViewCompat.setOnApplyWindowInsetsListener(content, (v, insets) -> {
        androidx.core.graphics.Insets bars = insets.f(
                WindowInsetsCompat.Type.h() | WindowInsetsCompat.Type.b() | WindowInsetsCompat.Type.a());
        v.setPadding(v.getPaddingLeft(), bars.b,
                v.getPaddingRight(), v.getPaddingBottom());
        if (TableStore.debug) Logger.debug("uiHelp", "content top=" + bars.b);
        return insets;
      });
      androidx.core.view.ViewCompat.i0(content);
    }

    // --- Root: bottom padding from the insets -----------------------------

    final CoordinatorLayout coordiLayout = (CoordinatorLayout) activity.findViewById(ResourceIds.coordinatorLayout);
    if (coordiLayout != null) {
      androidx.core.view.ViewCompat.setOnApplyWindowInsetsListener(coordiLayout, (v, insets) -> {
        androidx.core.graphics.Insets bars = insets.f(
                WindowInsetsCompat.Type.h() | WindowInsetsCompat.Type.b() | WindowInsetsCompat.Type.a());
        v.setPadding(v.getPaddingLeft(), v.getPaddingTop(),
                v.getPaddingRight(), bars.d);
        if (TableStore.debug) Logger.debug("uiHelp", "root bottom=" + bars.d);
        return insets;
      });
      androidx.core.view.ViewCompat.i0(coordiLayout);
    }
  }

}
