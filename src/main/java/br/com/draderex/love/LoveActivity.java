/*
 * Extends the game activity to connect it to the TPN runtime. On creation it starts crash
 * reporting, the Firebase apps and a startup performance trace, fixes the screen orientation, and
 * registers itself and a Lua dispatcher with TPNEnvironment before showing a splash view.
 * Lifecycle, activity-result and permission callbacks each go to the base class first and then to
 * TPNEnvironment. Application start and incoming intents become RuntimeEvent objects dispatched to
 * the runtime. The startup trace runs from creation until the splash is removed, and a screen-off
 * receiver lives from creation until destroy.
 */
package br.com.draderex.love;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import br.com.draderex.tpnlibrary.RuntimeEvent;
import br.com.draderex.tpnlibrary.TPNEnvironment;

import com.crashlytics.android.Crashlytics;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.perf.FirebasePerformance;
import com.google.firebase.perf.metrics.Trace;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigValue;
import com.naef.jnlua.LuaState;

import io.fabric.sdk.android.Fabric;

import java.util.HashMap;
import java.util.List;

import org.love2d.android.GameActivity;

public class LoveActivity extends GameActivity {

    /**
     * Screen-off listener, registered in onCreate and unregistered in onDestroy; it is null before
     * registration.
     */
    private BroadcastReceiver receiver;
    /**
     * One instance serves two roles: TPNEnvironment uses it as the task dispatcher, and Lua gets
     * its flush function, so both sides share the same queue object.
     */
    private LuaTPNRuntimeDispatcher luaRuntimeDispatcher = new LuaTPNRuntimeDispatcher();
    /**
     * Runs from onCreate until the first removeSplash, and is set to null once stopped.
     */
    private Trace startupTrace;

    @Override
    protected void logException(UnsatisfiedLinkError e) {
        Crashlytics.logException(e);
    }

    @Override
    public LuaState createLuaState() {
        // Adds one global to the state the base class builds, so Lua code can call
        // _flushNativeCallbacks to invoke the dispatcher's flush function.
        LuaState L = super.createLuaState();
        L.pushJavaFunction(luaRuntimeDispatcher.getLuaFlushNativeCallbacks());
        L.setGlobal("_flushNativeCallbacks");
        return L;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Remote Config and the named-app count below both depend on the default Firebase app, so
        // crash reporting and that app are set up first.
        initializeFabric();
        ensureDefaultFirebaseApp(this);
        initializeFirebasePerformanceMonitoring();
        initializeFirebaseAuthenticator(this);

        forceOrientation();

        // The activity and dispatcher are registered before super.onCreate, so they are already in
        // place for anything the base class triggers while it sets up.
        TPNEnvironment.setCurrentActivity(this);
        TPNEnvironment.setRuntimeTaskDispatcher(luaRuntimeDispatcher);

        super.onCreate(savedInstanceState);

        // Added after super.onCreate. The splash stays until removeSplash, which also ends the
        // startup trace.
        createSplash();

        TPNEnvironment.notifyOnCreate();
        TPNEnvironment.dispatchRuntimeEvent(createSystemEvent("applicationStart"));

        // Pairs with unregisterReceiver in onDestroy.
        registerScreenLockListener();
    }

    private void initializeFabric() {
        Fabric fabric = new Fabric.Builder(this).kits(new Crashlytics()).build();
        Fabric.with(fabric);
    }

    private void ensureDefaultFirebaseApp(Context context) {
        // Creates the default app only when no app exists yet, so a recreated activity in the same
        // process does not call initializeApp twice, which would throw.
        if (FirebaseApp.getApps(context).isEmpty()) {
            FirebaseApp.initializeApp(context);
        }
    }

    private void initializeFirebasePerformanceMonitoring() {
        FirebaseRemoteConfigValue performanceKillSwitch = FirebaseRemoteConfig.getInstance().getValue("DisableFirebasePerformanceMonitoring");

        FirebasePerformance performance = FirebasePerformance.getInstance();
        // Collection stays on when the flag has no configured value (a static source, which reads
        // as false) or when the flag is false. It turns off only for a default or fetched value of
        // true: a fetched "true" has a remote source and asBoolean true, giving false || false.
        performance.setPerformanceCollectionEnabled(performanceKillSwitch.getSource() == FirebaseRemoteConfig.VALUE_SOURCE_STATIC || !performanceKillSwitch.asBoolean());

        // Stopped in removeSplash.
        startupTrace = performance.newTrace("boot_until_before_lua_loading");
        startupTrace.start();
    }

    private void initializeFirebaseAuthenticator(Context context) {
        final String devServerAppId = "YOUR_DEV_FIREBASE_APPLICATION_ID";
        final String devServerAppApiKey = "YOUR_DEV_FIREBASE_API_KEY";
        final String prodServerAppId = "YOUR_PROD_FIREBASE_APPLICATION_ID";
        final String prodServerAppApiKey = "YOUR_PROD_FIREBASE_API_KEY";
        List<FirebaseApp> apps = FirebaseApp.getApps(context);

        // The default app counts as one, so fewer than two means the dev and prod named apps do
        // not exist yet in this process. Creating them again under the same names would make
        // initializeApp throw.
        if (apps.size() < 2) {
            FirebaseOptions devOptions = (new FirebaseOptions.Builder()).setApplicationId(devServerAppId).setApiKey(devServerAppApiKey).build();
            FirebaseApp.initializeApp(context, devOptions, "devAuthServer");

            FirebaseOptions prodOptions = (new FirebaseOptions.Builder()).setApplicationId(prodServerAppId).setApiKey(prodServerAppApiKey).build();
            FirebaseApp.initializeApp(context, prodOptions, "prodAuthServer");
        }
    }

    private void forceOrientation() {
        final int orientation = getResources().getInteger(R.integer.screen_orientation);
        final int current = getRequestedOrientation();
        // Calls setRequestedOrientation only when the value differs. R.integer.screen_orientation
        // holds an ActivityInfo orientation constant.
        if (current != orientation) {
            setRequestedOrientation(orientation);
        }

        // USER_LANDSCAPE exists only from API 18, so older releases fall back to plain landscape.
        if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) && (orientation == ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    private void createSplash() {
        // customSplash and mLayout are inherited from GameActivity. The image fills the layout and
        // is center-cropped to keep its aspect ratio.
        customSplash = new ImageView(this);
        customSplash.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        customSplash.setScaleType(ImageView.ScaleType.CENTER_CROP);
        customSplash.setImageResource(R.drawable.splash_screen);
        mLayout.addView(customSplash);
    }

    @Override
    public void removeSplash() {
        super.removeSplash();

        // The null check means the trace is stopped only at the first removal, and later calls do
        // nothing.
        if (startupTrace != null) {
            startupTrace.stop();
            startupTrace = null;
        }
    }

    private void registerScreenLockListener() {
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // When the screen turns off, this runs the base class pause handling, even if the
                // activity is still in the foreground.
                if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                    handlePause();
                }
            }
        };

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        registerReceiver(receiver, intentFilter);
    }

    private RuntimeEvent createSystemEvent(String subType) {
        // The category is "system", and the type key carries the subtype, such as
        // "applicationStart" or "applicationOpen".
        RuntimeEvent e = new RuntimeEvent("system");
        e.put("type", subType);
        return e;
    }

    private RuntimeEvent createNotificationEvent(String subType) {
        // Same shape as system events, with the category "notification". The subtype comes from
        // the intent's notification_type extra.
        RuntimeEvent e = new RuntimeEvent("notification");
        e.put("type", subType);
        return e;
    }

    @Override
    protected void onStart() {
        // Each lifecycle override calls the base class first and then notifies TPNEnvironment.
        super.onStart();
        TPNEnvironment.notifyOnStart();
    }

    @Override
    protected void onPause() {
        super.onPause();
        TPNEnvironment.notifyOnPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        TPNEnvironment.notifyOnResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        TPNEnvironment.notifyOnStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        TPNEnvironment.notifyOnDestroy();
        // The current activity is cleared after the destroy notification, so TPNEnvironment does
        // not keep a destroyed activity.
        TPNEnvironment.setCurrentActivity(null);

        // Pairs with registerScreenLockListener in onCreate.
        unregisterReceiver(receiver);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        TPNEnvironment.notifyActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void enterImmersiveMode() {
        super.enterImmersiveMode();

        // IMMERSIVE_STICKY needs API 19, so older releases keep only the base class behaviour. The
        // layout flags let content draw behind the hidden bars.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            final int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

            getWindow().getDecorView().setSystemUiVisibility(flags);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // System bar flags can be cleared while focus is elsewhere, so immersive mode is reapplied
        // each time the window regains focus.
        if (hasFocus) {
            enterImmersiveMode();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        TPNEnvironment.notifyPermissionResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void handleIntent(Intent intent) {
        // One intent can produce both events. An intent with a data URI and notification_type
        // "reward" dispatches applicationOpen with that url, then a notification event of type
        // "reward".
        String openUrl = intent.getDataString();
        if (openUrl != null) {
            RuntimeEvent e = createSystemEvent("applicationOpen");
            e.put("url", openUrl);
            TPNEnvironment.dispatchRuntimeEvent(e);
        }

        String notificationSubType = intent.getStringExtra("notification_type");
        if (notificationSubType != null) {
            RuntimeEvent e = createNotificationEvent(notificationSubType);
            Bundle customBundle = intent.getBundleExtra("custom");

            if (customBundle != null) {
                // Bundle values are copied into a HashMap with each value object kept as-is, so
                // the runtime receives a plain map under "custom".
                HashMap<String, Object> custom = new HashMap<String, Object>();
                for (String key : customBundle.keySet()) {
                    custom.put(key, customBundle.get(key));
                }
                e.put("custom", custom);
            }
            TPNEnvironment.dispatchRuntimeEvent(e);
        }
    }
}
