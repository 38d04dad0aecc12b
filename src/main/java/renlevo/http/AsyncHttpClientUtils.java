/*
 * Thin static wrapper around one shared AsyncHttpClient: get and post build the full address from
 * the server and a query string, then send the request with the caller's params and response
 * handler.
 */
package renlevo.http;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

/**
 * 所有请求都发往同一个服务器接口，参数拼在 "api?" 之后；
 * 服务器地址可由系统属性 pingpong.server 指定。
 */
public class AsyncHttpClientUtils {

    private static final String DEFAULT_SERVER = "http://app.tournament.example/";
    /**
     * 每个请求使用自己的 HttpContext：共用的 context 会让并发的请求读到彼此的连接
     */
    private static AsyncHttpClient client = new AsyncHttpClient() {
        @Override
        protected RequestHandle sendRequest(DefaultHttpClient client, HttpContext httpContext, HttpUriRequest uriRequest,
                                            String contentType, ResponseHandlerInterface responseHandler, Context context) {
            // BasicHttpContext with the shared context as parent: reads fall through to it, while
            // attributes set during this request stay in the new context.
            return super.sendRequest(client, new BasicHttpContext(httpContext), uriRequest, contentType, responseHandler, context);
        }
    };

    public static String getServer() {
        // Read on every call, so setting the property later still changes the requests made after
        // it.
        return System.getProperty("pingpong.server", DEFAULT_SERVER);
    }

    public static void get(String params, RequestParams requestParams, AsyncHttpResponseHandler responseHandler) {
        client.get(getAbsoluteUrl(params), requestParams, responseHandler);
    }

    public static void post(String params, RequestParams requestParams, AsyncHttpResponseHandler responseHandler) {
        client.post(getAbsoluteUrl(params), requestParams, responseHandler);
    }

    private static String getAbsoluteUrl(String params) {
        // Example: params "type=RaceRank" give the server address followed by "api?type=RaceRank".
        return getServer() + "api?" + params;
    }
}
