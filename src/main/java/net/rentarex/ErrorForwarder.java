package net.rentarex;

import com.dordezo.androidkeepsolidcommon.commonsdk.transport.a.a.a.g_2;
import com.dordezo.androidkeepsolidcommon.commonsdk.transport.a.a.w;

/**
 * Wraps an image listener: results whose container.a() is null are dropped, and errors are
 * delivered on a new thread.
 */
class ErrorForwarder implements g_2.g_3 {
    final g_2.g_3 listener;

    ErrorForwarder(ApiRequestManager apiRequestManager, g_2.g_3 imageListener) {
        this.listener = imageListener;
    }

    final void forwardError(w error) {
        this.listener .a(error);
    }

    @Override
    public void a(g_2.f_2 container, boolean isImmediate) {
        if (container.a() != null) {
            this.listener .a(container, isImmediate);
        }
    }

    @Override
    public void a(w error) {
        new Thread(new ForwardErrorDispatch(this, error)).start();
    }
}
