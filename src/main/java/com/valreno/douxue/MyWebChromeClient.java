package com.valreno.douxue;

import android.webkit.WebChromeClient;

/**
 * The app's WebChromeClient, which the lesson screen's page client extends.
 */
public class MyWebChromeClient extends WebChromeClient {
}
