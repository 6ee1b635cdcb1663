/*
 * Shows the about screen: a nav bar whose title comes from resources and whose left button closes
 * the screen, above a WebView that renders the bundled about.html asset.
 */
package com.telvivex.android;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

public class AboutUsActivity extends TelvivexBaseActivity  {
    private static AboutUsActivity instance;

    private LinearLayout navBar;
    private ImageButton leftBtn;
    private WebView webView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stored in a static field so the anonymous click listener below can reach this activity
        // and call finish on it.
        instance = this;

        setContentView(R.layout.activity_aboutus);

        navBar = (LinearLayout) findViewById(R.id.nav_bar);
        leftBtn = (ImageButton) navBar.findViewById(R.id.nav_left_btn);
        leftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AboutUsActivity.instance.finish();
            }
        });


        TextView title = (TextView) navBar.findViewById(R.id.home_tag_title);
        title.setText(R.string.about_us);

        webView = (WebView) findViewById(R.id.web_view);

        webView.loadUrl("file:///android_asset/about.html");
    }
}
