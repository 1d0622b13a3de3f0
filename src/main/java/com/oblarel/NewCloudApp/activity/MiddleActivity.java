/*
 * Receives a deep-link hand-off whose LinkProperties extra carries control parameters, opens a web
 * page in one of two activities, and always finishes itself without showing its own UI.
 */
package com.oblarel.NewCloudApp.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.microquation.linkedme.android.LinkedME;
import com.microquation.linkedme.android.indexing.LMUniversalObject;
import com.microquation.linkedme.android.util.LinkProperties;

import java.util.HashMap;

public class MiddleActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinkProperties linkProperties = getIntent().getParcelableExtra("lmLinkProperties");
		LMUniversalObject universalObject = getIntent().getParcelableExtra("lmUniversalObject");
		if(linkProperties!=null){
			Log.i("LinkedME-Demo","Channel "+linkProperties.getChannel());
			Log.i("LinkedME-Demo","control params "+linkProperties.getControlParams());
			Log.i("LinkedME-Demo","link(深度链接) "+linkProperties.getLMLink());
			HashMap<String, String> controlParams = linkProperties.getControlParams();
			String weburl = null;
			// openway defaults to "new"; only "current", in any letter case, picks
			// ZitianNewsActivity, while any other value picks NewAboutActivity.
			String openway="new";
			if (controlParams.containsKey("View")) {
				 weburl = controlParams.get("View");
			}
			if (controlParams.containsKey("openway")) {
				openway = controlParams.get("openway");
			}

			// Without a View parameter nothing is launched and the session parameters are left in
			// place.
			if(weburl!=null){
				if (openway.equalsIgnoreCase("current")) {
					Intent intent = new Intent(MiddleActivity.this,ZitianNewsActivity.class);
					intent.putExtra("notice", "notice");
					intent.putExtra("weburl", weburl);
					startActivity(intent);
				}else{
					Intent intent = new Intent(MiddleActivity.this,
							NewAboutActivity.class);
					intent.putExtra("weburl", weburl);
					startActivity(intent);
				}
				//跳转之后，将LinkProperties缓存清空。
				LinkedME.getInstance().clearSessionParams();
				MiddleActivity.this.finish();
			}
		}
		// Reached on every path, so the activity also closes when the extra is missing or has no
		// View entry.
		MiddleActivity.this.finish();

	}

}
