// Replacement for the Zendesk SDK's anonymous identity (zendesk.core.AnonymousIdentity): the end
// user, known by a name identifier, whose requests the support replacement keeps.
package zendesk.core;

public class AnonymousIdentity {
    private final String nameIdentifier;

    private AnonymousIdentity(String nameIdentifier) {
        this.nameIdentifier = nameIdentifier;
    }

    public String getNameIdentifier() {
        return nameIdentifier;
    }

    /**
     * Takes only a name; the SDK's builder also takes an email.
     */
    public static class Builder {
        private String nameIdentifier;

        public Builder withNameIdentifier(String nameIdentifier) {
            this.nameIdentifier = nameIdentifier;
            return this;
        }

        public AnonymousIdentity build() {
            return new AnonymousIdentity(nameIdentifier);
        }
    }
}
