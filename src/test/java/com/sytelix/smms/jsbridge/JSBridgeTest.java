/*
 * Robolectric tests of the bridge between the app's local web pages and native code. Most tests
 * open the login page through Pages, call a native method by bridge class and method name, and
 * compare the JSON answer with the ok or ERROR format. Other tests push connectivity broadcasts,
 * open and close pages through the startActivity and finishActivity bridge calls, press back, and
 * rebuild an activity from saved state. The open helper reads CustActivityManager's top activity
 * before each call, because the started intent is recorded on whichever activity was on top.
 */
package com.sytelix.smms.jsbridge;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.JsPromptResult;
import android.webkit.WebView;
import android.widget.TextView;

import com.sytelix.smms.Pages;
import com.sytelix.smms.R;
import com.sytelix.smms.activity.CrossWalkWebActivity;
import com.sytelix.smms.constant.Constant;
import com.sytelix.smms.utils.CustActivityManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.NetworkInterface;

@RunWith(RobolectricTestRunner.class)
public class JSBridgeTest {
    /**
     * Expected answer to any failed bridge call: state 0 and no result field.
     */
    private static final String ERROR = "{\"state\":0,\"msg\":0}";
    /**
     * Robolectric's application, whose wifi and connectivity services the tests shadow before
     * asking the page.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * The result is always quoted as a string, so ok(true) expects "result":"true" and ok("en-US")
     * expects "result":"en-US".
     */
    private static String ok(Object result) {
        return "{\"state\":1,\"msg\":0,\"result\":\"" + result + "\"}";
    }

    @Test
    public void pageCallsAnswerThroughInterfaceAndPrompt() throws Exception {
        WebView web = Pages.openLogin().getWebView();
        // the local pages may not read other files nor reach other origins
        assertFalse(web.getSettings().getAllowFileAccessFromFileURLs() || web.getSettings().getAllowUniversalAccessFromFileURLs());
        // A known method answers in the success format; an unknown method name gives ERROR rather
        // than an exception.
        assertEquals(ok("en-US"), Pages.result(web, "device", "getCurrentLanguage", "{}"));
        assertEquals(ERROR, Pages.result(web, "device", "noSuchMethod", "{}"));

        // The MAC set on WifiManager's connection info must reach the page unchanged.
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setMacAddress("0A:1B:2C:3D:4E:5F");
        shadowOf(app.getSystemService(WifiManager.class)).setConnectionInfo(info);
        assertEquals(ok("0A:1B:2C:3D:4E:5F"), Pages.result(web, "net", "getMacAddress", "{}"));
        // placeholder MAC: wlan0's, else the error
        shadowOf(info).setMacAddress("02:00:00:00:00:00");
        String mac = Pages.result(web, "net", "getMacAddress", "{}");
        // The expected answer depends on the host running the test: with no wlan0 interface
        // visible to the JVM only ERROR passes, otherwise any success answer does.
        assertTrue(mac, NetworkInterface.getByName("wlan0") == null ? ERROR.equals(mac) : mac.startsWith("{\"state\":1"));

        // One-element array so the lambda can record the confirm; a captured local must be
        // effectively final.
        boolean[] confirmed = {false};
        // Calls the chrome client's onJsPrompt directly with the JSON the page would send, naming
        // the class, the method and the callBackPort; it must return true and confirm the prompt.
        assertTrue(shadowOf(web).getWebChromeClient().onJsPrompt(web, "", "{\"className\":\"device\",\"methodName\":"
                + "\"getCurrentLanguage\",\"callBackPort\":\"p\"}", "", new JsPromptResult(r -> confirmed[0] = true)));
        assertTrue(confirmed[0]);
        // The answer to a prompt call is read back under the callBackPort given in the message,
        // here "p".
        assertEquals(ok("en-US"), Pages.resultAt(web, "p"));
    }

    @Test
    public void networkStateAndChangesReachThePage() throws Exception {
        WebView web = Pages.openLogin().getWebView();
        // Wifi, mobile, and -1 for no active network at all (null NetworkInfo).
        int[] types = {ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE, -1};
        for (int i = 0; i < 3; i++) {
            shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(types[i] < 0 ? null
                    : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, types[i], 0, true, NetworkInfo.State.CONNECTED));
            app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            // Drains the main looper so the broadcast receiver has run before the page's URL is
            // checked.
            shadowOf(Looper.getMainLooper()).idle();
            // Traced: i=0 (wifi) expects changeNet("2"), i=1 (mobile) "1", i=2 (none) "0".
            assertEquals("javascript:changeNet(\"" + (2 - i) + "\");", shadowOf(web).getLastLoadedUrl());
            // ok(types[i] >= 0) expects "true" for wifi and mobile and "false" with no network.
            assertEquals(ok(types[i] >= 0), Pages.result(web, "net", "isNetworkAvailable", "{}"));
        }
    }

    @Test
    public void pagesOpenCloseReloadAndCallResumeMethod() throws Exception {
        ActivityController<CrossWalkWebActivity> home = open(Pages.openLogin().getWebView(), "/html/home/index.html");
        WebView homeWeb = home.get().getWebView();
        // The web_url passed to startActivity is resolved under Constant.UN_ZIP_PATH_PATH and
        // loaded as a file URL.
        assertEquals("file://" + Constant.UN_ZIP_PATH_PATH + "/html/home/index.html", shadowOf(homeWeb).getLastLoadedUrl());
        assertNotNull(shadowOf(homeWeb).getJavascriptInterface("AndroidJs"));

        // Paused before the next page opens, as the system pauses the activity that gets covered,
        // so that resume() later behaves like a return.
        home.pause();
        CrossWalkWebActivity page = open(homeWeb, "/html/order/list.html").get();
        // Registers onBack as the script to run on the page below when it resumes.
        Pages.call(page.getWebView(), "device", "setWebViewResumeCallMethod", "{\"resume_call_method\":\"onBack\"}");
        Pages.call(page.getWebView(), "device", "finishActivity", "{\"result\":true}");
        // finishActivity takes effect asynchronously, so the test polls.
        assertTrue(Pages.waitFor(page::isFinishing));
        assertSame(home.get(), CustActivityManager.getActivityManager().getTop());
        home.resume();
        // Resuming home reloads its WebView once and then runs the registered method as
        // javascript:onBack().
        assertEquals(1, shadowOf(homeWeb).getReloadInvocations());
        assertEquals("javascript:onBack();", shadowOf(homeWeb).getLastLoadedUrl());
        homeWeb.loadUrl("about:blank");
        // A second pause and resume neither reloads nor runs onBack again: the count stays 1 and
        // about:blank stays the last URL.
        home.pause().resume();
        assertEquals(1, shadowOf(homeWeb).getReloadInvocations());
        assertEquals("about:blank", shadowOf(homeWeb).getLastLoadedUrl());
    }

    @Test
    public void backClosesAPageAndAsksBeforeLeavingHome() {
        CrossWalkWebActivity home = page("/html/home/index.html");
        CrossWalkWebActivity page = page("/html/order/list.html");
        back(page);
        assertTrue(page.isFinishing());

        back(home);
        // Exactly one dialog: backing out of the list page showed none.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(home.getString(R.string.exit_app_confirm), ((TextView) dialog.findViewById(R.id.txt_msg)).getText());
        dialog.findViewById(R.id.btn_neg).performClick();
        // The negative button closes the dialog and leaves home running.
        assertFalse(dialog.isShowing() || home.isFinishing());
        back(home);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos).performClick();
        assertTrue(home.isFinishing());
        // Confirming exit finishes home and leaves no activity on top.
        assertNull(CustActivityManager.getActivityManager().getTop());
    }

    @Test
    public void pageIsLoadedAgainAfterTheProcessIsGone() {
        // The "i_url" extra carries the page path that the activity loads.
        Intent intent = new Intent(app, CrossWalkWebActivity.class).putExtra("i_url", "/html/order/list.html");
        ActivityController<CrossWalkWebActivity> page = Robolectric.buildActivity(CrossWalkWebActivity.class, intent).setup();
        Bundle state = new Bundle();
        // Runs a full pause, stop and save cycle so the bundle holds what the activity saves.
        page.pause().stop().saveInstanceState(state).restart().start().resume();
        // a new process holds no saved WebView: the page is loaded again
        WebView again = Robolectric.buildActivity(CrossWalkWebActivity.class, intent).setup(state).get().getWebView();
        assertEquals("file://" + Constant.UN_ZIP_PATH_PATH + "/html/order/list.html", shadowOf(again).getLastLoadedUrl());
    }

    /**
     * Asks the bridge to open webUrl and builds the activity from the intent it started, so the
     * test, not the system, runs the new page; the top activity is taken before the call because
     * the start is recorded there and happens asynchronously.
     */
    private static ActivityController<CrossWalkWebActivity> open(WebView webView, String webUrl) {
        Activity top = CustActivityManager.getActivityManager().getTop();
        Pages.call(webView, "device", "startActivity", "{\"web_url\":\"" + webUrl + "\"}");
        assertTrue(Pages.waitFor(() -> shadowOf(top).peekNextStartedActivity() != null));
        Intent intent = shadowOf(top).getNextStartedActivity();
        assertEquals(CrossWalkWebActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(CrossWalkWebActivity.class, intent).setup();
    }

    /**
     * Builds a page directly from its intent, without going through the bridge.
     */
    private CrossWalkWebActivity page(String url) {
        Intent intent = new Intent(app, CrossWalkWebActivity.class).putExtra("i_url", url);
        return Robolectric.buildActivity(CrossWalkWebActivity.class, intent).setup().get();
    }

    /**
     * Sends both down and up, as a real key press does, so the activity sees the whole press
     * whichever of the two it handles.
     */
    private static void back(Activity activity) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }
}
