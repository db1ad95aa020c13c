/*
 * Exposes a Lua-callable function named kakaolink that takes five string arguments: a message,
 * then an execute URL and an install URL for Android, then the same pair for iOS. It packs the
 * URLs into two per-OS maps and passes them to KakaoLink.openKakaoAppLink, together with the
 * message, package name, version name and app name. It returns one boolean to Lua.
 */
package com.norvilix.corona.util;

import android.app.Activity;
import android.util.Log;

import com.ansca.corona.CoronaEnvironment;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;
import com.norvilix.common.KakaoLink;
import com.norvilix.tomokidsCocomKor.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class KakaolinkFunction implements NamedJavaFunction
{
	private String kakaoString = "";
	
	private String customUrl_android = "";
	private String marketUrl_android = "";
	private String customUrl_ios = "";
	private String marketUrl_ios = "";
		
	
	@Override
	public String getName() 
	{
		return "kakaolink";
	}


	@Override
	@SuppressWarnings({ "rawtypes", "unchecked", "unused" })
	public int invoke(LuaState L) 
	{
		final Activity app = CoronaEnvironment.getCoronaActivity();
		
		// checkString raises a Lua error if any argument is missing or not a string, so nothing is
		// sent on bad input. The fields keep the last call's values, and each call overwrites all
		// five.
		kakaoString = L.checkString(1);
		customUrl_android = L.checkString(2);
		marketUrl_android = L.checkString(3);
		customUrl_ios = L.checkString(4);
		marketUrl_ios = L.checkString(5);
		
		Log.e(">>>> ", kakaoString+"/"+customUrl_android+"/"+marketUrl_android+"/"+customUrl_ios+"/"+marketUrl_ios);

        String app_name = app.getResources().getString(R.string.app_name);
		try
		{
			// The Android entry goes first and the iOS entry second. Each map uses the keys os,
			// installurl and executeurl.
			ArrayList<Map<String, String>> metaInfoArray = new ArrayList<Map<String, String>>();
			Map<String, String> metaInfo = new HashMap<String, String>(); 
			metaInfo.put("os", "android");
			metaInfo.put("installurl", marketUrl_android);
			metaInfo.put("executeurl", customUrl_android);
			metaInfoArray.add(metaInfo);
		
			metaInfo = new HashMap<String, String>();
			metaInfo.put("os", "ios");
			metaInfo.put("installurl", marketUrl_ios);
			metaInfo.put("executeurl", customUrl_ios);
			metaInfoArray.add(metaInfo);
			
			KakaoLink link = KakaoLink.getLink(app.getApplicationContext());
            link.openKakaoAppLink(app, "http://short.example/app", kakaoString,
					CoronaEnvironment.getCoronaActivity().getPackageName(),
					app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName,
					app_name,
					"UTF-8", metaInfoArray);
			L.pushBoolean(true);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			L.pushBoolean(false);
		}
		// Exactly one value, the boolean pushed in either branch, is returned to Lua.
		return 1;
	}

}
