package net.rentarex;

import com.dordezo.androidkeepsolidcommon.commonsdk.transport.a.a.o;
import com.dordezo.androidkeepsolidcommon.commonsdk.utils.Log;

/**
 * Logs each response, then passes it to the wrapped listener on a new thread.
 */
class LoggingResponseListener implements o.b_2<String> {
    final o.b_2 listener;
    final String tag;

    LoggingResponseListener(ApiRequestManager apiRequestManager, String str, o.b_2 listener) {
        this.tag = str;
        this.listener = listener;
    }

    @Override
    public void a(String response) {
        // The replacements only add line breaks to the log; the response passed on is unchanged.
        Log.v(ApiRequestManager.TAG, "onResponse " + this.tag + "  " + response.replace(",", ",\n").replace(", ", ",\n").replace("{", "{\n").replace("}", "\n}"));
        new Thread(new ResponseDispatch(this, response)).start();
    }
}
