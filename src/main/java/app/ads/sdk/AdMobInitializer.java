/*
 * Runs as a singleton that starts the Google Mobile Ads SDK and tells waiting listeners when it is
 * done. initialize stores the application context, queues the listener and calls
 * MobileAds.initialize. onInitialized sets the flag and logs each adapter's state if
 * enableDebug(true) was called earlier. It then calls every queued listener and empties the queue.
 * The mute, consent and debugger methods have empty bodies, and nothing in this class sets the
 * consent store's state.
 */
package app.ads.sdk;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.initialization.InitializationStatus;

import ads.core.SdkInfo;
import ads.core.SdkManager;
import ads.mediation.InitializationListener;
import consent.ConsentStore;

import java.util.ArrayList;
import java.util.Map;

/**
 * Implements the {@link ads.core.SdkManager} interface for the AdMob SDK.
 */
public class AdMobInitializer implements SdkManager {

    /**
     * Double-checked locking; volatile makes other threads see a fully built instance.
     */
    private static volatile AdMobInitializer instance;
    /**
     * Volatile because the SDK completion callback sets it while other code may read it.
     */
    private volatile boolean initialized;
    private final ConsentStore consentTracker = new ConsentStore();
    /**
     * Listeners waiting for completion. The list is cleared after each completion, so each
     * listener is called once.
     */
    private final ArrayList<InitializationListener> pendingListeners = new ArrayList<>();

    /**
     * Read only when initialization completes, so enableDebug must run before that to log adapter
     * states.
     */
    private boolean verboseLogging = false;
    private Context context;

    private AdMobInitializer() {
    }

    public static AdMobInitializer getInstance() {
        if (instance == null) {
            synchronized (AdMobInitializer.class) {
                if (instance == null) {
                    instance = new AdMobInitializer();
                }
            }
        }
        return instance;
    }

    @Override
    public void setMute(Context context, boolean muted) {
    }

    @Override
    public void setHasUserConsent(boolean hasUserConsent, Context context) {
    }

    @Override
    public void showMediationDebugger(Activity activity) {
    }

    @Override
    public void initialize(Context context, InitializationListener listener) {
        // Storing the application context means an Activity passed in is not kept by this
        // singleton.
        this.context = context.getApplicationContext();
        // 如果已经初始化且有监听器，直接回调并返回
        if (isInitialized() && listener != null) {
            listener.onInitializationComplete();
            return;
        }

        Log.e("PrilaRen", getSdkVersion() + " (AdMob) is initializing...");
        // Cleared until the SDK callback sets it again.
        initialized = false;
        if (listener != null) {
            pendingListeners.add(listener);
        }

        // The context as passed in goes to the SDK; the callback carries the adapter status map.
        MobileAds.initialize(context, status -> onInitialized("AdMob", status));
    }

    private void onInitialized(String sdkType, InitializationStatus status) {
        initialized = true;
        Log.e("PrilaRen", getSdkVersion() + " (" + sdkType + ") initialization completed.");
        if (verboseLogging) {
            // 尝试打印所有适配器状态（包括成功和失败的）
            Map<String, AdapterStatus> statusMap = status.getAdapterStatusMap();
            // Logs one line per adapter with its description, latency and state.
            for (String adapterClass : statusMap.keySet()) {
                AdapterStatus adapterStatus = statusMap.get(adapterClass);
                if (adapterStatus != null) {
                    int latency = adapterStatus.getLatency();
                    AdapterStatus.State state = adapterStatus.getInitializationState();
                    String description = adapterStatus.getDescription();

                    String logMsg = String.format("Adapter name: %s, Description: %s, Latency: %d, Sate: %s",
                            adapterClass, description, latency, state);
                    Log.d("PrilaRen", logMsg);
                }
            }
        }
        // The flag is already true here, so listeners that check isInitialized see true.
        for (InitializationListener l : pendingListeners) {
            l.onInitializationComplete();
        }
        pendingListeners.clear();
    }

    @Override
    public boolean isInitialized() {
        return initialized;
    }

    @Override
    public String getSdkVersion() {
        return SdkInfo.getVersion(this);
    }

    @Override
    public ConsentStore getConsentStore() {
        // Returns the same store on every call; this class never changes it.
        return consentTracker;
    }

    @Override
    public void enableDebug(boolean enable) {
        verboseLogging = enable;
    }
}
