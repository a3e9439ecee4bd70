package br.com.draderex.tpnlibrary;

import android.content.Intent;

/**
 * The activity's lifecycle as plug-ins see it; listeners register with TPNEnvironment.
 */
public interface TPNActivityListener {
    void onCreate();

    void onStart();

    void onResume();

    void onPause();

    void onStop();

    void onDestroy();

    /**
     * TPNEnvironment passes the arguments unchanged to every listener.
     */
    void onActivityResult(int requestCode, int resultCode, Intent data);
}
