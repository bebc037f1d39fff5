// Replacement for the Zendesk Support SDK's comment (zendesk.support.Comment): one message in a
// request, by its author's user id, as HelpDesk keeps it.
package zendesk.support;

import java.util.Date;

public class Comment {
    final String requestId;
    private final String body;
    private final Long authorId;
    private final Date createdAt;

    Comment(String requestId, String body, Long authorId, Date createdAt) {
        this.requestId = requestId;
        this.body = body;
        this.authorId = authorId;
        this.createdAt = createdAt;
    }

    public String getBody() {
        return body;
    }

    public Long getAuthorId() {
        return authorId;
    }

    public Date getCreatedAt() {
        return createdAt;
    }
}
