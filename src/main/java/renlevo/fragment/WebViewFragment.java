package renlevo.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;

import renlevo.pingpong.R;
import renlevo.view.ProgressWebView;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link WebViewFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class WebViewFragment extends Fragment {
    /**
     * Bundle key shared by newInstance and onCreate; holds either a news number or a full address,
     * depending on ARG_NEWS_TYPE.
     */
    private static final String ARG_PARAM = "parm1";//地址参数
    /**新闻类型
     * 0：按新闻编号拼接新闻地址加载 其他：直接加载地址
     * */
    private static final String ARG_NEWS_TYPE = "news_type";
    private static final String NEWS_URL =
            "http://m.tournament.example/Web/News/RaceNewsListOnAndroid.aspx?";
    private String address;
    private int news_type;

    /**
     * Android recreates fragments through this constructor, so inputs must travel in the arguments
     * Bundle.
     */
    public WebViewFragment() {
        // Required empty public constructor
    }


    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param address 网页地址
     * @return A new instance of fragment WebViewFragment.
     */
    public static WebViewFragment newInstance(String address,int news_type) {
        WebViewFragment fragment = new WebViewFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM, address);
        args.putInt(ARG_NEWS_TYPE,news_type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, news_type stays 0 and address stays null, so the news branch appends
        // the text "null" as the id.
        if (getArguments() != null) {
            address = getArguments().getString(ARG_PARAM);
            news_type = getArguments().getInt(ARG_NEWS_TYPE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_web_view, container, false);
        ProgressWebView webView = (ProgressWebView)view.findViewById(R.id.webview);
        //设置可以支持js
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        if (news_type == 0){
            // Example: newInstance("123", 0) loads NEWS_URL followed by "id=123".
            webView.loadUrl(NEWS_URL+"id="+address);
        }else{
            // Any nonzero type loads the address unchanged.
            webView.loadUrl(address);
        }
        return view;
    }

}
