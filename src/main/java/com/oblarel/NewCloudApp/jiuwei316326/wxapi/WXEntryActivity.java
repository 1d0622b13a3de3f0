/*
 * Receives WeChat SDK callbacks for mini-program launches, sharing and login, and hands results
 * back to AboutActivity and NewAboutActivity. onCreate and onNewIntent pass the incoming intent to
 * IWXAPI.handleIntent, which calls onResp. Share outcomes go to the "sharestate" entry of the
 * "filename" preferences, while login codes go into both activities' static WX_CODE fields; the
 * activities' static isWXLogin flags and sharecallbacks decide which happens.
 */
package com.oblarel.NewCloudApp.jiuwei316326.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.widget.EditText;
import android.widget.Toast;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.oblarel.NewCloudApp.activity.AboutActivity;
import com.oblarel.NewCloudApp.activity.NewAboutActivity;
import com.oblarel.NewCloudApp.jiuwei316326.R;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler{

	String WX_APP_ID ;
	String WX_APP_SECRET ;

	String WX_CODE ;

	 EditText result_tv;
	 private IWXAPI api;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super. onCreate(savedInstanceState);
		WX_APP_ID=getResources().getString(R.string.WX_APP_ID);
		WX_APP_SECRET= getResources().getString(R.string.WX_SECRET);

		result_tv = findViewById(R.id.result_tv);

		api = WXAPIFactory.createWXAPI(this, WX_APP_ID);
		api.handleIntent(this.getIntent(), this);
	 }

	 @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent() in step with the latest delivery when this instance is
        // reused.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

	 @Override
	 public void onReq(BaseReq req) {}

	@Override
	public void onResp(BaseResp resp) {
		//微信返回信息
		if(resp.getType() == ConstantsAPI.COMMAND_LAUNCH_WX_MINIPROGRAM){
			// The cast holds because the type check above guarantees a mini-program response; its
			// extMsg is only logged.
			String extdata = ((WXLaunchMiniProgram.Resp) resp).extMsg;
			Log.i("wxentry","extraData"+extdata);
			finish();
		}else{
        SharedPreferences settings = getSharedPreferences("filename", MODE_PRIVATE);
         SharedPreferences.Editor edit = settings.edit();
            switch (resp.errCode){
                case BaseResp.ErrCode.ERR_OK:
						// Share mode applies when neither activity has isWXLogin set; the state is
						// written only if either has a share callback, and commit() writes
						// synchronously before finish().
						if (!AboutActivity.isWXLogin&&!NewAboutActivity.isWXLogin){
							if (AboutActivity.sharecallbacks!= null || NewAboutActivity.sharecallbacks != null){
								edit.putString("sharestate", "success");
								edit.commit();
							}
							finish();
						}else{
							//微信登录返回授权码
							WX_CODE = ((SendAuth.Resp) resp).code;
							// In login mode a successful response is treated as SendAuth.Resp and
							// its code is copied into both activities, so whichever one started
							// the login can read it.
							AboutActivity.WX_CODE = WX_CODE;
							NewAboutActivity.WX_CODE = WX_CODE;
							finish();
						}
                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL:
					if (!AboutActivity.isWXLogin&&!NewAboutActivity.isWXLogin){
						if (AboutActivity.sharecallbacks!= null || NewAboutActivity.sharecallbacks != null){
							edit.putString("sharestate", "cancel");
							edit.commit();
                        }; }
                    finish();
					break;
                case BaseResp.ErrCode.ERR_SENT_FAILED:
					if (!AboutActivity.isWXLogin&&!NewAboutActivity.isWXLogin){
						if (AboutActivity.sharecallbacks!= null || NewAboutActivity.sharecallbacks != null){
							edit.putString("sharestate", "fail");
							edit.commit();
                        }; }
                    finish();
					break;
                case BaseResp.ErrCode.ERR_AUTH_DENIED:
					if (!AboutActivity.isWXLogin&&!NewAboutActivity.isWXLogin){
						if (AboutActivity.sharecallbacks!= null || NewAboutActivity.sharecallbacks != null){
							edit.putString("sharestate", "fail");
							edit.commit();
                        };}
					// A denied response is recorded the same as a send failure, as "fail", and
					// additionally shows a toast.
					Toast.makeText(this,"被拒绝",Toast.LENGTH_LONG).show();
					finish();
                    break;
                default:
					// Other error codes finish without touching preferences or login state.
					finish();
					break;
            }
		}

	}

}
