// Replacement for the Zendesk Support SDK's request provider (zendesk.support.RequestProvider):
// files, lists and comments the requests of the identity set on zendesk.core.Zendesk, in HelpDesk,
// and answers each call's ZendeskCallback on the main thread, as the SDK does after its network call.
package zendesk.support;

import android.os.Handler;
import android.os.Looper;
import com.zendesk.service.ErrorResponse;
import com.zendesk.service.ZendeskCallback;
import com.zendesk.service.ZendeskError;
import java.util.List;
import java.util.function.Function;
import zendesk.core.AnonymousIdentity;
import zendesk.core.Zendesk;

public class RequestProvider {
    private final HelpDesk desk;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    RequestProvider(HelpDesk desk) {
        this.desk = desk;
    }

    public void createRequest(CreateRequest request, ZendeskCallback<Request> callback) {
        answer(callback, user -> desk.createRequest(user, request));
    }

    public void getAllRequests(ZendeskCallback<List<Request>> callback) {
        answer(callback, desk::requestsOf);
    }

    public void getComments(String requestId, ZendeskCallback<CommentsResponse> callback) {
        answer(callback, user -> desk.commentsOf(user, requestId));
    }

    public void addComment(String requestId, EndUserComment comment, ZendeskCallback<Comment> callback) {
        answer(callback, user -> desk.addComment(user, requestId, comment.getValue()));
    }

    /**
     * The help desk work runs at once on the calling thread and only the callback is posted to the
     * main thread, where the SDK makes its call in the background.
     */
    private <T> void answer(ZendeskCallback<T> callback, Function<User, T> call) {
        AnonymousIdentity identity = Zendesk.INSTANCE.getIdentity();
        try {
            if (identity == null) throw new HelpDesk.Failure("no identity set");
            T result = call.apply(desk.endUser(identity.getNameIdentifier()));
            mainHandler.post(() -> callback.onSuccess(result));
        } catch (HelpDesk.Failure failure) {
            mainHandler.post(() -> callback.onError((ErrorResponse) new ZendeskError(failure.getMessage())));
        }
    }
}
