package renlevo.http;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

/**
 * 所有请求都发往同一个服务器接口，参数拼在 "api?" 之后；
 * 服务器地址可由系统属性 pingpong.server 指定。
 */
public class AsyncHttpClientUtils {

    private static final String DEFAULT_SERVER = "http://app.tournament.example/";
    private static AsyncHttpClient client = new AsyncHttpClient();

    public static String getServer() {
        return System.getProperty("pingpong.server", DEFAULT_SERVER);
    }

    public static void get(String params, RequestParams requestParams, AsyncHttpResponseHandler responseHandler) {
        client.get(getAbsoluteUrl(params), requestParams, responseHandler);
    }

    public static void post(String params, RequestParams requestParams, AsyncHttpResponseHandler responseHandler) {
        client.post(getAbsoluteUrl(params), requestParams, responseHandler);
    }

    private static String getAbsoluteUrl(String params) {
        return getServer() + "api?" + params;
    }
}
