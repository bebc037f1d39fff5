// Replacement for the Zendesk Support SDK's request (zendesk.support.Request): a support ticket as
// HelpDesk keeps it.
package zendesk.support;

import java.util.Date;
import java.util.List;

public class Request {
    private final String id;
    final Long requesterId;
    /**
     * The subject has no getter here; the SDK's Request offers getSubject.
     */
    final String subject;
    private final String description;
    final List<String> tags;
    private final Date createdAt;

    Request(String id, Long requesterId, String subject, String description, List<String> tags, Date createdAt) {
        this.id = id;
        this.requesterId = requesterId;
        this.subject = subject;
        this.description = description;
        this.tags = tags;
        this.createdAt = createdAt;
    }

    public String getId() {
        return id;
    }

    public String getDescription() {
        return description;
    }

    public Date getCreatedAt() {
        return createdAt;
    }
}
