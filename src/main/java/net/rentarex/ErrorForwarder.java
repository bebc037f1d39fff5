package net.rentarex;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.VolleyError;

/**
 * Wraps an image listener: results whose container has no bitmap are dropped, and errors are
 * delivered on a new thread.
 */
class ErrorForwarder implements ImageLoader.ImageListener {
    final ImageLoader.ImageListener listener;

    ErrorForwarder(ApiRequestManager apiRequestManager, ImageLoader.ImageListener imageListener) {
        this.listener = imageListener;
    }

    final void forwardError(VolleyError error) {
        this.listener .onErrorResponse(error);
    }

    @Override
    public void onResponse(ImageLoader.ImageContainer container, boolean isImmediate) {
        if (container.getBitmap() != null) {
            this.listener .onResponse(container, isImmediate);
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        new Thread(new ForwardErrorDispatch(this, error)).start();
    }
}
