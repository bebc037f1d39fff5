// Replacement for the Zendesk Support SDK's new comment (zendesk.support.EndUserComment): the text
// the end user adds to a request through RequestProvider.addComment.
package zendesk.support;

public class EndUserComment {
    private String value;

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
