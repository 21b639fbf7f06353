// Stand-in for the Umeng social SDK: one service per descriptor.
package com.umeng.socialize.controller;

import java.util.HashMap;

public class UMServiceFactory {
	private static HashMap<String, UMSocialService> s_services = new HashMap<String, UMSocialService>();

	public static UMSocialService getUMSocialService(String descriptor, RequestType type) {
		UMSocialService s = s_services.get(descriptor);
		if (s == null) {
			s = new UMSocialService(descriptor);
			s_services.put(descriptor, s);
		}
		return s;
	}
}
