// Replacement for the Zendesk Support SDK's provider store (zendesk.support.ProviderStore): hands
// out the request provider over Support's HelpDesk.
package zendesk.support;

public class ProviderStore {
    private final RequestProvider requestProvider;

    ProviderStore(HelpDesk desk) {
        this.requestProvider = new RequestProvider(desk);
    }

    public RequestProvider requestProvider() {
        return requestProvider;
    }
}
