/*
 * Base handler for screens that want a single failure callback for every failed JSON request.
 */
package renlevo.http;

import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 请求失败时都交给 onFailure(int, Header[], String, Throwable)：没有返回内容的失败（无网络、超时）
 * 在 JsonHttpResponseHandler 里走的是另一个重载，页面的加载条与提示便不会结束。
 */
public class JsonResponseHandler extends JsonHttpResponseHandler {

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
        // The throwable's text stands in for the missing body, so a null throwable gives the
        // string "null".
        onFailure(statusCode, headers, String.valueOf(throwable), throwable);
    }
}
