/*
 * Shows a web page in a WebView, loading the URL passed in the "LINK" intent extra. onCreate wires
 * the views and settings only when the intent has extras. The back key steps back through the
 * WebView's history before finishing. The WebView's state is saved under "webViewState" in
 * onSaveInstanceState and read back on recreation.
 */
package ir.vallavio.android.momir.tv.ritv.activates

import android.content.pm.ApplicationInfo
import android.os.Build
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.support.v7.app.AppCompatActivity
import ir.vallavio.android.momir.tv.ritv.R

class WebViewActivity : AppCompatActivity() {

    private lateinit var webView: WebView
    private lateinit var toolbarBackImage: ImageView
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web_view)
        val data = intent.extras
        if (data != null) {
            val link: String? = data.getString("LINK")

            toolbarBackImage = findViewById(R.id.web_activity_toolbar_img_back)
            // onBackPressed goes through the activity's default back handling, not onKeyDown, so
            // this button closes the screen without stepping back through page history.
            toolbarBackImage.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    onBackPressed()
                }
            })
            webView = findViewById(R.id.web_activity_webvew)
            // A plain WebViewClient keeps followed links loading inside this WebView instead of
            // handing them to an external browser.
            webView.webViewClient = WebViewClient()
            webView.settings.apply {
                javaScriptEnabled = true
                setSupportZoom(true)
                blockNetworkImage = false
                loadsImagesAutomatically = true
                // LOAD_NO_CACHE makes each page load come from the network rather than the HTTP
                // cache.
                cacheMode = WebSettings.LOAD_NO_CACHE
                domStorageEnabled = true
                allowContentAccess = true
                databaseEnabled = true
                setAppCacheEnabled(true)
            }
            webView.webChromeClient = WebChromeClient()
            // On recreation the saved history and page are restored instead of reloading the link,
            // so the back key still walks the earlier pages.
            if (savedInstanceState != null) {
                webView.restoreState(savedInstanceState.getBundle("webViewState"));
            } else {
                webView.loadUrl(link)
            }
            // Remote debugging of the page is switched on only for debuggable builds, and only on
            // KitKat or later, where this call exists.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) WebView.setWebContentsDebuggingEnabled(
                (applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0
            );
        }

    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (event.action == KeyEvent.ACTION_DOWN) {
            when (keyCode) {
                // Returning true consumes the back key so the default handling does not also
                // finish the activity after goBack.
                KeyEvent.KEYCODE_BACK -> {
                    if (webView.canGoBack()) {
                        webView.goBack()
                    } else {
                        finish()
                    }
                    return true
                }
            }

        }
        return super.onKeyDown(keyCode, event)
    }


    override fun onRestoreInstanceState(savedInstanceState: Bundle?) {

        super.onRestoreInstanceState(savedInstanceState)
        webView.restoreState(savedInstanceState?.getBundle("webViewState"))        // Restore the WebView's state
    }

    override fun onSaveInstanceState(outState: Bundle) {

        super.onSaveInstanceState(outState)
        val bundle = Bundle()           // Create a bundle for saving the state of the WebView
        webView.saveState(bundle)       // Save the state of the WebView
        outState.putBundle("webViewState", bundle)              // Put the saved state into the main outState bundle
    }
}
