/*
 * Receives the WeChat payment result and decides which page NewAboutActivity should load next,
 * using order data that AboutActivity and NewAboutActivity left in static fields. Each pair such
 * as WX_attach or WX_Outtradeno is concatenated across both activities, so the value comes through
 * when only one of them set it. On success the URL comes from one of three sources and a handler
 * opens it 500 ms later, then clears the order fields; on failure everything is cleared at once
 * and no page opens.
 */
package com.oblarel.NewCloudApp.jiuwei316326.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.oblarel.NewCloudApp.activity.AboutActivity;
import com.oblarel.NewCloudApp.activity.NewAboutActivity;
import com.oblarel.NewCloudApp.jiuwei316326.R;
import com.oblarel.NewCloudApp.utility.Detail;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

	private static final String TAG = "MicroMsg.SDKSample.WXPayEntryActivity";
	List<Map<String,String>> receiveDate = new ArrayList<Map<String,String>>();
	String webUrl="";

    private IWXAPI api;
    String WX_APP_ID ;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getWindow().setFormat(PixelFormat.TRANSLUCENT);

	    WX_APP_ID = getResources().getString(R.string.WX_APP_ID);

        receiveDate = Detail.getCache(null);

        api = WXAPIFactory.createWXAPI(this, WX_APP_ID);
        api.handleIntent(getIntent(), this);

    }

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
        api.handleIntent(intent, this);
	}

	@Override// 微信发送的请求将回调到onReq方法
	public void onReq(BaseReq req) {
	}

	@Override// 发送到微信请求的响应结果
	public void onResp(BaseResp resp) {
		// Responses of any other type are ignored here, and this method does not finish the
		// activity for them.
		if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX){
            if(resp.errCode==BaseResp.ErrCode.ERR_OK){//说明支付成功
	            String attach = AboutActivity.WX_attach + NewAboutActivity.WX_attach;
                Toast.makeText(this, "支付成功", Toast.LENGTH_LONG).show();
                // In iswxpaynew mode the URL is the returnurl of whichever activity set the flag,
                // AboutActivity first, and attach is joined with '?' or '&' depending on whether a
                // query exists: base with attach z gives base?attach=z, base?a=1 gives
                // base?a=1&attach=z.
                if (AboutActivity.iswxpaynew == true || NewAboutActivity.iswxpaynew == true  ) {
	                if (AboutActivity.iswxpaynew == true ) {
						webUrl = AboutActivity.returnurl;
					}else {
						webUrl = NewAboutActivity.returnurl;
					} if (webUrl.contains("?")) {
						if (!attach.equalsIgnoreCase("")) {
							webUrl = webUrl + "&attach=" + attach;
						}
					} else {
						if (!attach.equalsIgnoreCase("")) {
							webUrl = webUrl + "?attach=" + attach;
						}
					}AboutActivity.iswxpaynew = false;
                    NewAboutActivity.iswxpaynew = false;
				}else {
					// Otherwise the configured WX_return_url is the default; iswxpay mode replaces
					// it with the activity's returnurl as is, without attach or order number.
					String st = getResources().getString(R.string.WX_return_url);
					webUrl = st;
					if (AboutActivity.iswxpay == true || NewAboutActivity.iswxpay == true) {
						if (AboutActivity.iswxpay == true) {
							webUrl = AboutActivity.returnurl;
						} else {
							webUrl = NewAboutActivity.returnurl;
						}AboutActivity.iswxpay = false;
						NewAboutActivity.iswxpay = false;
					} else {
						// With an order number, a base without a query becomes base?outtradeno=A1
						// and attach is then always joined with '&', as in
						// base?outtradeno=A1&attach=z; without one only attach is added.
						String outtradeno = AboutActivity.WX_Outtradeno + NewAboutActivity.WX_Outtradeno;
						if (!outtradeno.equalsIgnoreCase("")) {
							if (st.contains("?")) {
								webUrl = st + "&outtradeno=" + outtradeno;
								if (!attach.equalsIgnoreCase("")) {
									webUrl = webUrl + "&attach=" + attach;
								}
							} else {
								webUrl = st + "?outtradeno=" + outtradeno;
								if (!attach.equalsIgnoreCase("")) {
									webUrl = webUrl + "&attach=" + attach;
								}
							}
						} else {
							if (st.contains("?")) {
								if (!attach.equalsIgnoreCase("")) {
									webUrl = st + "&attach=" + attach;
								}
							} else {
								if (!attach.equalsIgnoreCase("")) {
									webUrl = st + "?attach=" + attach;
								}
							}
						}
					}
                }
                // The launch runs 500 ms later and reads webUrl at that moment; the order fields
                // are cleared only then, so they stay set until NewAboutActivity has been started.
                new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        Intent intent = new Intent(); intent.putExtra("weburl",webUrl);
                        intent.setClass(WXPayEntryActivity.this, NewAboutActivity.class);
                        startActivity(intent);
                        AboutActivity.WX_Outtradeno = "";
                        NewAboutActivity.WX_Outtradeno = "";
	                    AboutActivity.WX_attach = "";
	                    NewAboutActivity.WX_attach = "";
                        finish();


                    }
                }.sendEmptyMessageDelayed(0, 500);

            }else{
	            // On failure every order field and both mode flags are reset so no value carries
	            // over into the next payment, and no page is opened.
	            AboutActivity.WX_Outtradeno = "";
	            NewAboutActivity.WX_Outtradeno = "";
	            AboutActivity.WX_attach = "";
	            NewAboutActivity.WX_attach = "";
                Toast.makeText(this, "支付失败", Toast.LENGTH_LONG).show();
                AboutActivity.iswxpay =false;
                NewAboutActivity.iswxpay = false;
	            AboutActivity.iswxpaynew = false;
	            NewAboutActivity.iswxpaynew = false;
                finish();

            }
        }
	}

}
