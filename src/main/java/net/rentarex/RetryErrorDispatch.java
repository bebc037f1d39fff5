/*
 * RotatingErrorListener starts this once per Volley error. A non-null error goes through
 * logErrorAndRotate, which may resend the request; a null one goes straight to the caller's error
 * listener.
 */
package net.rentarex;

import com.android.volley.VolleyError;

class RetryErrorDispatch implements Runnable {
    final VolleyError error;
    final RotatingErrorListener owner;

    RetryErrorDispatch(RotatingErrorListener owner, VolleyError error) {
        this.owner = owner;
        this.error = error;
    }

    @Override
    public void run() {
        if (this.error  == null) {
            this.owner.errorListener.onErrorResponse(this.error );
        } else {
            this.owner.logErrorAndRotate( this.error );
        }
    }
}
