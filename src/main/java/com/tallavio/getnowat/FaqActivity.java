/*
 * Loads one fixed remote page into a WebView under the app's toolbar, which has a back arrow.
 * onCreate plays the slide-in animation and inflates the layout, then runs initActionBar before
 * initComponents. The network is checked once, at creation. Leaving by the up arrow or the back
 * key plays the slide-out animation.
 */
package com.tallavio.getnowat;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.tallavio.getnowat.utility.Utils;

/**
 * Shows the shop's FAQ page (Utils.PHP_SERVER_URL + Utils.PHP_FAQ_URL) in a WebView under the
 * app's toolbar. Opened from the drawer of HomeActivity.
 */
public class FaqActivity extends AppCompatActivity {
    private Context context;
    private Toolbar toolbar;
    private TextView title;
    private WebView faqWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        setContentView(R.layout.activity_faq);
        context = this;
        // Must come before initComponents, which calls title.setText; title stays null until this
        // method looks it up.
        initActionBar();
        initComponents();
    }

    private void initComponents() {
        faqWebView = (WebView) findViewById(R.id.faq_act_wv);
        // Links on the page open in this WebView rather than in a browser.
        faqWebView.setWebViewClient(new WebViewClient());
        title.setText("FAQ");
        // Without a connection only a toast is shown and the WebView is left blank; nothing
        // retries the load later.
        if (Utils.isNetwrokAvial(context)) {
            faqWebView.loadUrl(Utils.PHP_SERVER_URL + Utils.PHP_FAQ_URL);
        } else {
            Utils.showLongToast(context, getResources().getString(R.string.error_internet));
        }
    }

    private void initActionBar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        title = (TextView) findViewById(R.id.toolbar_title);
        title.setTypeface(Utils.getOpneSansRegular(context));
        setSupportActionBar(toolbar);
        ActionBar ab = getSupportActionBar();
        ab.setHomeAsUpIndicator(R.drawable.ic_arrow_back);
        ab.setDisplayHomeAsUpEnabled(true);
        // Clears the default activity title so the custom toolbar_title view is the only heading
        // shown.
        setTitle("");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                // Called right after finish so the closing uses the slide-right pair instead of
                // the platform's default transition.
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }
}
