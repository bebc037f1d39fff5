/*
 * Wraps a Volley string listener. Each response is logged under the request tag with line breaks
 * added after commas and around braces. It is then handed to the wrapped listener on a newly
 * started thread rather than on the thread that delivered it.
 */
package net.rentarex;

import com.android.volley.Response;
import com.dordezo.androidkeepsolidcommon.commonsdk.utils.Log;

class LoggingResponseListener implements Response.Listener<String> {
    final Response.Listener listener;
    final String tag;

    LoggingResponseListener(ApiRequestManager apiRequestManager, String tag, Response.Listener listener) {
        this.tag = tag;
        this.listener = listener;
    }

    @Override
    public void onResponse(String response) {
        Log.v(ApiRequestManager.TAG, "onResponse " + this.tag + "  " + response.replace(",", ",\n").replace(", ", ",\n").replace("{", "{\n").replace("}", "\n}"));
        new Thread(new ResponseDispatch(this, response)).start();
    }
}
