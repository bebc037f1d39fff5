/*
 * Runs on its own thread to pass one Volley error to the owning ErrorForwarder, which hands it to
 * the wrapped listener.
 */
package net.rentarex;

import com.android.volley.VolleyError;

class ForwardErrorDispatch implements Runnable {
    final VolleyError error;
    final ErrorForwarder owner;

    ForwardErrorDispatch(ErrorForwarder owner, VolleyError error) {
        this.owner = owner;
        this.error = error;
    }

    @Override
    public void run() {
        this.owner.forwardError(this.error );
    }
}
