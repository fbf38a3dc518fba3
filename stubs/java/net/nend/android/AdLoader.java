package net.nend.android;

import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

/**
 * Stand-in for the nend SDK's package-private AdLoader (not served), needed by AdSwitcherView. It
 * reaches no network: every load fails at once with ERR_HTTP_REQUEST.
 */
class AdLoader {
    private static final AdLoader instance = new AdLoader();

    static AdLoader getInstance() {
        return instance;
    }

    Future submit(final ImageRequest request, final AdLoadCallback callback) {
        FutureTask<Object> task = new FutureTask<Object>(new Callable<Object>() {
            @Override
            public Object call() {
                callback.onResult(null, new AdException(ErrorCode.ERR_HTTP_REQUEST, request.handler.getRequestUrl()));
                return null;
            }
        });
        task.run();
        return task;
    }
}
