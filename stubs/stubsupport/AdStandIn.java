// Shared by the ad SDK stand-ins (AppLovin MAX, AdMob, Amazon APS): the network check that decides
// whether a load succeeds, the revenue each impression reports (system property stub.ad.revenue,
// USD, default 0.001), answers on the main looper, and the plain full-screen ad that interstitial,
// rewarded and app-open ads show: the ad's name (tap = click) and a Close button.
package stubsupport;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class AdStandIn {
    public interface FullScreenListener {
        void onShown();

        void onClicked();

        void onClosed();
    }

    public static boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static double revenueUsd() {
        return Double.parseDouble(System.getProperty("stub.ad.revenue", "0.001"));
    }

    public static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public static void showFullScreen(Activity activity, String adName, FullScreenListener listener) {
        Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setBackgroundColor(Color.rgb(30, 60, 120));
        TextView ad = new TextView(activity);
        ad.setText(adName);
        ad.setTextColor(Color.WHITE);
        ad.setTextSize(24);
        ad.setOnClickListener(v -> listener.onClicked());
        Button close = new Button(activity);
        close.setText("Close");
        close.setOnClickListener(v -> dialog.dismiss());
        layout.addView(ad);
        layout.addView(close);
        dialog.setContentView(layout);
        dialog.setOnShowListener(d -> listener.onShown());
        dialog.setOnDismissListener(d -> listener.onClosed());
        dialog.show();
    }
}
