/*
 * Gives MacroResolver the "<%" and ">" delimiters and one macro, storeid, which maps to the app's
 * package name. The map is static and is built lazily on the first getMap call, then shared by all
 * instances.
 */
package com.renvifen.core.promo;

import com.renvifen.core.Application;
import com.renvifen.core.util.MacroResolver;

import java.util.HashMap;
import java.util.Map;

public class PromoMacroResolver extends MacroResolver {
	
	private static Map<String, String> map = null;
	
	private void initializeStaticMacros() {
		map = new HashMap<String, String>();
		map.put("storeid", Application.getContext().getPackageName());
	}
	
	@Override
	protected Map<String, String> getMap() {
		if (null == map) {
			initializeStaticMacros();
		}
		return map;
	}

	@Override
	protected String getPrefix() {
		return "<%";
	}

	@Override
	protected String getSuffix() {
		return ">";
	}

}
