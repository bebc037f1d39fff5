// Replacement for the Zendesk Support server (no real SDK class): keeps, in memory, the requests,
// their comments and the users who wrote them, as the app and the support agents give them.
// RequestProvider answers the app from here. The agents' side is addAgentComment (an agent answers
// a request), and setReachable(false) plays a help desk that can't be reached.
package zendesk.support;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

public class HelpDesk {
    private final List<User> users = new ArrayList<>();
    private final List<Request> requests = new ArrayList<>();
    private final List<Comment> comments = new ArrayList<>();
    private boolean reachable = true;

    static class Failure extends RuntimeException {
        Failure(String message) {
            super(message);
        }
    }

    public synchronized void setReachable(boolean reachable) {
        this.reachable = reachable;
    }

    /** An agent named agentName answers the request with body. */
    public synchronized Comment addAgentComment(String requestId, String agentName, String body) {
        Request request = find(requestId);
        return comment(request, user(agentName, true), body);
    }

    synchronized User endUser(String nameIdentifier) {
        check();
        return user(nameIdentifier, false);
    }

    synchronized Request createRequest(User requester, CreateRequest create) {
        check();
        if (isBlank(create.getDescription())) throw new Failure("description is empty");
        // Ids count 1, 2, … within each HelpDesk, so they start over after every Support.init,
        // unlike a help desk's ticket ids.
        Request request = new Request(String.valueOf(requests.size() + 1), requester.getId(), create.getSubject(),
                create.getDescription(), create.getTags(), new Date());
        requests.add(request);
        comment(request, requester, create.getDescription());
        return request;
    }

    synchronized List<Request> requestsOf(User requester) {
        check();
        List<Request> own = new ArrayList<>();
        for (Request request : requests) {
            if (request.requesterId.equals(requester.getId())) own.add(request);
        }
        return own;
    }

    synchronized CommentsResponse commentsOf(User requester, String requestId) {
        Request request = own(requester, requestId);
        List<Comment> found = new ArrayList<>();
        Set<User> authors = new LinkedHashSet<>();
        for (Comment comment : comments) {
            if (comment.requestId.equals(request.getId())) {
                found.add(comment);
                authors.add(userById(comment.getAuthorId()));
            }
        }
        Collections.reverse(found);
        return new CommentsResponse(found, new ArrayList<>(authors));
    }

    synchronized Comment addComment(User author, String requestId, String body) {
        return comment(own(author, requestId), author, body);
    }

    private Request own(User requester, String requestId) {
        check();
        Request request = find(requestId);
        if (!request.requesterId.equals(requester.getId())) throw new Failure("no request " + requestId);
        return request;
    }

    private Request find(String requestId) {
        for (Request request : requests) {
            if (request.getId().equals(requestId)) return request;
        }
        throw new Failure("no request " + requestId);
    }

    private Comment comment(Request request, User author, String body) {
        if (isBlank(body)) throw new Failure("comment is empty");
        Comment comment = new Comment(request.getId(), body, author.getId(), new Date());
        comments.add(comment);
        return comment;
    }

    private User user(String name, boolean agent) {
        for (User user : users) {
            if (user.isAgent() == agent && Objects.equals(user.name, name)) return user;
        }
        User user = new User((long) users.size() + 1, name, agent);
        users.add(user);
        return user;
    }

    private User userById(Long id) {
        for (User user : users) {
            if (user.getId().equals(id)) return user;
        }
        return null;
    }

    private void check() {
        if (!reachable) throw new Failure("help desk unreachable");
    }

    private static boolean isBlank(String text) {
        return text == null || text.trim().isEmpty();
    }
}
