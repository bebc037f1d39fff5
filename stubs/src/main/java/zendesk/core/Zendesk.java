// Replacement for the Zendesk SDK's core (zendesk.core.Zendesk): keeps the identity of the app's
// user, which an init (a new start of the app) clears. Nothing is sent to a Zendesk server; the
// support replacement (zendesk.support) keeps the data on this device.
package zendesk.core;

import android.content.Context;
import android.util.Log;

public enum Zendesk {
    INSTANCE;

    private AnonymousIdentity identity;

    public void init(Context context, String url, String applicationId, String oauthClientId) {
        this.identity = null;
        Log.i("Zendesk", "initialised for " + url + " (app " + applicationId + ", client " + oauthClientId + ")");
    }

    public void setIdentity(AnonymousIdentity identity) {
        this.identity = identity;
    }

    public AnonymousIdentity getIdentity() {
        return identity;
    }
}
