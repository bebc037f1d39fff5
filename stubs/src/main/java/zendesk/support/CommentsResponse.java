// Replacement for the Zendesk Support SDK's comments answer (zendesk.support.CommentsResponse): a
// request's comments, newest first, with the users who wrote them.
package zendesk.support;

import java.util.List;

public class CommentsResponse {
    private final List<Comment> comments;
    private final List<User> users;

    CommentsResponse(List<Comment> comments, List<User> users) {
        this.comments = comments;
        this.users = users;
    }

    public List<Comment> getComments() {
        return comments;
    }

    public List<User> getUsers() {
        return users;
    }
}
