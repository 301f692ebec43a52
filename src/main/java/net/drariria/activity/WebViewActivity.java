package net.drariria.activity;

/**
 * 应用内打开网页（广告链接等），地址由extra "webUrl"传入；网页页面即学信网的LearnNetActivity
 */
public class WebViewActivity extends LearnNetActivity {
}
