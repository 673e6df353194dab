/*
 * WebView client for the player. Any load error tears down the web view and closes the player, and
 * every clicked link loads in the same view.
 */
package com.tordevio.dll.bookreader;

import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

class PlayerBase extends WebViewClient {

    final MyPlayer player;

    PlayerBase(MyPlayer player) {
        this.player = player;
    }

    @Override
    public void onReceivedError(WebView view, int errorCode,
            String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        // Toasts and destroys in this order: the message is shown, the view's children are removed
        // before destroy, and then the activity finishes.
        Toast.makeText(player.activity, "加载失败!", Toast.LENGTH_LONG).show();
        player.webView.removeAllViews();
        player.webView.destroy();
        player.activity.finish();
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Loads the URL itself and returns true, which keeps navigation inside this WebView
        // instead of handing it to another app.
        view.loadUrl(url);
        return true;
    }
}
