package plugin.tpnpersistence;

import android.content.Context;
import android.content.SharedPreferences;

import br.com.draderex.tpnlibrary.TPNEnvironment;

/**
 * The persistence plug-in's storage, shared with the ad wrappers.
 */
public class LuaLoader {

    public static SharedPreferences getPreferences() {
        // Needs a current activity. The ad wrappers' impressionClicked flag lives in this same
        // file.
        return TPNEnvironment.getActivity().getSharedPreferences("tpnpersistence", Context.MODE_PRIVATE);
    }
}
