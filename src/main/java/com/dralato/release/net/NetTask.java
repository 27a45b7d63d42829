/*
 * Runs the network request on a background thread and delivers the result on the main thread. Any
 * exception becomes onFail with its toString text, and only the first request passed to execute is
 * used. As an AsyncTask, each instance can be executed only once.
 */
package com.dralato.release.net;

import android.os.AsyncTask;

/**
 * 在后台线程执行 StringRequest，在主线程把结果交给它的 IHttpResponse。
 */
public class NetTask extends AsyncTask<StringRequest, Void, String> {
    private StringRequest request;
    private String error;

    @Override
    protected String doInBackground(StringRequest... requests) {
        request = requests[0];
        try {
            return HttpEngine.request(request.getUrl(), request.getMethod(), request.getParams());
        } catch (Exception e) {
            // The failure is recorded in a field rather than in the return value, because
            // onPostExecute uses error != null to tell a failure apart from a successful empty
            // body.
            error = e.toString();
            return null;
        }
    }

    @Override
    protected void onPostExecute(String result) {
        IHttpResponse response = request.getResponse();
        if (error != null) {
            response.onFail(error);
        } else {
            response.onSuccess(result);
        }
    }
}
