// Replacement for the Zendesk Support SDK (zendesk.support.Support): once initialised with
// zendesk.core.Zendesk it keeps a fresh HelpDesk (requests, comments and users, in memory) and
// gives out its providers; before that provider() is null.
package zendesk.support;

import zendesk.core.Zendesk;

public enum Support {
    INSTANCE;

    private HelpDesk helpDesk;
    private ProviderStore providerStore;

    /**
     * Each init starts an empty HelpDesk, dropping every request kept so far.
     */
    public void init(Zendesk zendesk) {
        helpDesk = new HelpDesk();
        providerStore = new ProviderStore(helpDesk);
    }

    public ProviderStore provider() {
        return providerStore;
    }

    /** The help desk behind the providers: the agents' side (see HelpDesk). */
    public HelpDesk helpDesk() {
        return helpDesk;
    }
}
