package com.neusoft.jilinpmi.base;

/**
 * Plain page viewer: extras "url" and "title", the WebActivity page without the access code.
 */
public class BrowserActivity extends WebActivity {
}
