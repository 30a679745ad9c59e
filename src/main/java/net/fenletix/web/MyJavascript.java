/*
 * Exposes processHTML to page JavaScript in a WebView; each call parses the given HTML into styled
 * text on a new thread and discards the result.
 */
package net.fenletix.web;

import android.text.Html;
import android.text.Spanned;
import android.webkit.JavascriptInterface;

final public class MyJavascript {

    private final String className = MyJavascript.class.getName();

    @JavascriptInterface
    public void processHTML(String html) {

        new Thread(new Runnable() {

            public void run() {

                Spanned sp = Html.fromHtml(html);

                sp.toString();

            }

        }).start();

    }

}
