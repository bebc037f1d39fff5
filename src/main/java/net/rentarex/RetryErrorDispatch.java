package net.rentarex;

import com.dordezo.androidkeepsolidcommon.commonsdk.transport.a.a.w;

/**
 * Runs error handling on its own thread, because rotation may block and then resend.
 */
class RetryErrorDispatch implements Runnable {
    final w error;
    final RotatingErrorListener owner;

    RetryErrorDispatch(RotatingErrorListener owner, w error) {
        this.owner = owner;
        this.error = error;
    }

    @Override
    public void run() {
        if (this.error  == null) {
            this.owner.errorListener.a(this.error );
        } else {
            this.owner.logErrorAndRotate( this.error );
        }
    }
}
