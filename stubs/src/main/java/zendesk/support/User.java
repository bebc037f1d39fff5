// Replacement for the Zendesk Support SDK's user (zendesk.support.User): an author of comments,
// either the app's end user or a support agent, as HelpDesk keeps them.
package zendesk.support;

public class User {
    private final Long id;
    /**
     * No getName here, unlike the SDK's User.
     */
    final String name;
    private final boolean agent;

    User(Long id, String name, boolean agent) {
        this.id = id;
        this.name = name;
        this.agent = agent;
    }

    public Long getId() {
        return id;
    }

    public boolean isAgent() {
        return agent;
    }
}
