/*
 * Checks the nativeUI bridge calls against the login page's WebView. These are a toast with the
 * given text, a loading dialog that only one screen shows at a time, and date and time pickers
 * whose chosen values reach the page's callback in fixed formats.
 */
package com.sytelix.smms.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.webkit.WebView;

import com.sytelix.smms.Pages;
import com.sytelix.smms.R;
import com.sytelix.smms.utils.CustActivityManager;
import com.sytelix.smms.view.LoadingDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NativeUIJavaScriptTest {
    private WebView web;

    @Before
    public void setUp() throws Exception {
        web = Pages.openLogin().getWebView();
    }

    @Test
    public void toastShowsTheMessage() {
        Pages.call(web, "nativeUI", "toast", "{\"toast_msg\":\"Saved\"}");
        assertTrue(Pages.waitFor(() -> "Saved".equals(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void showWaitShowsLoadingDialogAndCloseWaitClosesIt() {
        Pages.call(web, "nativeUI", "showWait", "{}");
        // Both checks are needed: the latest dialog may still be null before the call runs.
        assertTrue(Pages.waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing()));
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The loading image must be animating, not just shown.
        assertNotNull(dialog.findViewById(R.id.dialog_loading_img).getAnimation());
        // another screen shows one meanwhile: the first goes, closeWait closes the second
        LoadingDialog.getInstance().showLoadingDialog(CustActivityManager.getActivityManager().getTop());
        Dialog second = ShadowDialog.getLatestDialog();
        assertFalse(dialog.isShowing());
        Pages.call(web, "nativeUI", "closeWait", "{}");
        // closeWait must close whichever dialog is current, here the second one.
        assertTrue(Pages.waitFor(() -> !second.isShowing()));
    }

    @Test
    public void pickersGiveThePickedDateAndTime() {
        String port = Pages.call(web, "nativeUI", "showDatePickDialog", "{}");
        assertTrue(Pages.waitFor(() -> ShadowDialog.getLatestDialog() instanceof DatePickerDialog));
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Months count from zero, so month 2 comes back as 03 in the result.
        date.updateDate(2026, 2, 5);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // resultAt waits on the port returned by the call, because the answer only comes after the
        // button press.
        assertEquals("{\"state\":1,\"msg\":0,\"result\":\"2026-03-05\"}", Pages.resultAt(web, port));

        port = Pages.call(web, "nativeUI", "showTimePickDialog", "{}");
        assertTrue(Pages.waitFor(() -> ShadowDialog.getLatestDialog() instanceof TimePickerDialog));
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // The hour is padded to two digits in the result.
        time.updateTime(8, 30);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("{\"state\":1,\"msg\":0,\"result\":\"08:30\"}", Pages.resultAt(web, port));
    }
}
