package net.rentarex;

import com.dordezo.androidkeepsolidcommon.commonsdk.transport.a.a.w;

/**
 * Forwards an image error to the wrapped listener from its own thread.
 */
class ForwardErrorDispatch implements Runnable {
    final w error;
    final ErrorForwarder owner;

    ForwardErrorDispatch(ErrorForwarder owner, w error) {
        this.owner = owner;
        this.error = error;
    }

    @Override
    public void run() {
        this.owner.forwardError(this.error );
    }
}
