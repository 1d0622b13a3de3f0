/*
 * Hands WeChat SDK responses to WXEntryActivity and WXPayEntryActivity and checks what they leave:
 * both classes' static fields, the "sharestate" entry of the "filename" preferences, toasts and
 * the page opened. The callbacks read whichever class's copy is set, so tests set one side and
 * check the other, and each callback screen finishes after its answer.
 */
package com.oblarel.NewCloudApp.jiuwei316326.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.oblarel.NewCloudApp.activity.AboutActivity;
import com.oblarel.NewCloudApp.activity.NewAboutActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelpay.PayResp;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WXCallbacksTest {

	@Before
	public void resetState() {
		// Statics outlive a test in the shared JVM, so both copies are cleared to keep one test's
		// code or flags from steering the next.
		AboutActivity.WX_CODE = AboutActivity.WX_Outtradeno = AboutActivity.WX_attach = AboutActivity.returnurl = "";
		NewAboutActivity.WX_CODE = NewAboutActivity.WX_Outtradeno = NewAboutActivity.WX_attach = NewAboutActivity.returnurl = "";
		AboutActivity.isWXLogin = AboutActivity.iswxpay = AboutActivity.iswxpaynew = false;
		NewAboutActivity.isWXLogin = NewAboutActivity.iswxpay = NewAboutActivity.iswxpaynew = false;
		AboutActivity.sharecallbacks = NewAboutActivity.sharecallbacks = null;
	}

	/**
	 * Sets errCode on any response type and returns it with its own type, so calls stay inline.
	 */
	private static <T extends BaseResp> T resp(T resp, int errCode) {
		resp.errCode = errCode;
		return resp;
	}

	/** Starts the screen as WeChat does and hands it the SDK's answer; returns the share state. */
	private static String answer(BaseResp resp) {
		WXEntryActivity activity = Robolectric.buildActivity(WXEntryActivity.class, new Intent()).create().get();
		activity.onResp(resp);
		assertTrue(activity.isFinishing());
		SharedPreferences settings = activity.getSharedPreferences("filename", 0);
		String state = settings.getString("sharestate", null);
		// Clearing after the read keeps one answer's state from showing up as the next answer's
		// result.
		settings.edit().clear().commit();
		return state;
	}

	private static WXPayEntryActivity pay(int errCode) {
		WXPayEntryActivity activity = Robolectric.buildActivity(WXPayEntryActivity.class, new Intent()).create().get();
		activity.onResp(resp(new PayResp(), errCode));
		// Idling 500 ms of the main looper's clock runs anything onResp posted with up to that
		// delay before the checks.
		shadowOf(Looper.getMainLooper()).idleFor(500, TimeUnit.MILLISECONDS);
		return activity;
	}

	@Test
	public void loginAndShareAnswers() {
		NewAboutActivity.isWXLogin = true;
		// With isWXLogin set on NewAboutActivity only, the code still reaches WX_CODE in both
		// classes, and no share state is written.
		SendAuth.Resp login = resp(new SendAuth.Resp(), BaseResp.ErrCode.ERR_OK);
		login.code = "code-1";
		assertNull(answer(login));
		assertEquals("code-1", AboutActivity.WX_CODE);
		assertEquals("code-1", NewAboutActivity.WX_CODE);

		NewAboutActivity.isWXLogin = false;
		// A sharecallbacks set in either class gets the result recorded: here AboutActivity's, in
		// cancelDeniedAndFailedAnswers NewAboutActivity's.
		AboutActivity.sharecallbacks = "onShared";
		assertEquals("success", answer(resp(new SendMessageToWX.Resp(), BaseResp.ErrCode.ERR_OK)));

		// Its errCode stays at the default 0, yet a mini-program answer writes no share state.
		WXLaunchMiniProgram.Resp miniProgram = new WXLaunchMiniProgram.Resp();
		miniProgram.extMsg = "ext";
		assertNull(answer(miniProgram));
	}

	@Test
	public void payAnswerOpensTheReturnPage() {
		// The order number is read from AboutActivity and attach from NewAboutActivity, and both
		// are emptied once the page opens.
		AboutActivity.WX_Outtradeno = "T100";
		NewAboutActivity.WX_attach = "a1";
		WXPayEntryActivity activity = pay(0);
		assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
		Intent opened = shadowOf(activity).getNextStartedActivity();
		assertEquals(NewAboutActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals(activity.getString(com.oblarel.NewCloudApp.jiuwei316326.R.string.WX_return_url)
				+ "?outtradeno=T100&attach=a1", opened.getStringExtra("weburl"));
		assertEquals("", AboutActivity.WX_Outtradeno + NewAboutActivity.WX_attach);
		assertTrue(activity.isFinishing());

		// With iswxpaynew set, returnurl replaces the resource URL; it already has a query, so
		// only "&attach=a2" is added, without the order number, and the flag is cleared.
		NewAboutActivity.iswxpaynew = true;
		NewAboutActivity.returnurl = "https://example.com/order?id=7";
		AboutActivity.WX_attach = "a2";
		opened = shadowOf(pay(0)).getNextStartedActivity();
		assertEquals("https://example.com/order?id=7&attach=a2", opened.getStringExtra("weburl"));
		assertFalse(NewAboutActivity.iswxpaynew);
	}

	@Test
	public void cancelDeniedAndFailedAnswers() {
		NewAboutActivity.sharecallbacks = "onShared";
		assertEquals("cancel", answer(resp(new SendMessageToWX.Resp(), BaseResp.ErrCode.ERR_USER_CANCEL)));
		// Send failure and auth denial both record "fail"; the last toast checked is the denial's.
		assertEquals("fail", answer(resp(new SendMessageToWX.Resp(), BaseResp.ErrCode.ERR_SENT_FAILED)));
		assertEquals("fail", answer(resp(new SendMessageToWX.Resp(), BaseResp.ErrCode.ERR_AUTH_DENIED)));
		assertEquals("被拒绝", ShadowToast.getTextOfLatestToast());

		AboutActivity.iswxpay = true;
		AboutActivity.WX_Outtradeno = "T100";
		// A failing pay answer opens no page, yet still resets iswxpay and the order number.
		WXPayEntryActivity activity = pay(-1);
		assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertTrue(activity.isFinishing());
		assertFalse(AboutActivity.iswxpay);
		assertEquals("", AboutActivity.WX_Outtradeno);
	}
}
