/*
 * Runs a subclass's blocking request on whatever thread executes this Runnable and reports the
 * outcome to an HttpRequestCallback. Every callback is handed to HandlerUtil.post rather than
 * called on the worker thread. onPreRequest is posted first, then onSucess for a non-null result,
 * or onFailed with a fixed message for a null result or a thrown Exception.
 */
package com.rentafen.android.haozu.recommend.api;

import com.rentafen.zufang.api.callback.HttpRequestCallback;

public abstract class CommonWorker<Result> implements Runnable {
    private HttpRequestCallback<Result> callback;

    public CommonWorker(HttpRequestCallback<Result> callback) {
        this.callback = callback;
    }

    /**
     * Called directly on the thread running run(). Returning null counts as a failure, and a
     * thrown Exception is caught and reported as a failure too.
     */
    public abstract Result doRequestInBackground();

    public void run() {
        HandlerUtil.post(new Runnable() {
            @Override
            public void run() {
                callback.onPreRequest();
            }
        });
        boolean success = false;
        boolean finished = false;
        Result requestResult = null;
        try {
            requestResult = doRequestInBackground();
            finished = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // only reached with an unfinished request when the request threw
            if (!finished) {
                final Result failedResult = requestResult;
                if (success) {
                    HandlerUtil.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSucess(failedResult);
                        }
                    });
                } else {
                    HandlerUtil.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFailed("获取数据异常");
                        }
                    });
                }
            }
        }
        // After a thrown request the finally block has already posted the failure, so returning
        // here keeps the callback from also getting the null-result failure below.
        if (!finished) {
            return;
        }

        final Result result = requestResult;
        if (result != null) {
            HandlerUtil.post(new Runnable() {
                @Override
                public void run() {
                    callback.onSucess(result);
                }
            });
        } else {
            HandlerUtil.post(new Runnable() {
                @Override
                public void run() {
                    callback.onFailed("获取数据异常");
                }
            });
        }
    }
}
