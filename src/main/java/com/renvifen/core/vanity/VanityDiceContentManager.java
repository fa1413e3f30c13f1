/*
 * A singleton created when the class loads that caches dice content per commodity key. On the
 * first request for a key, it builds the content only if that key has content and the content is
 * downloaded.
 */
package com.renvifen.core.vanity;

import com.renvifen.core.content.Content;
import com.renvifen.core.inventory.api.CommodityKey;

import java.util.HashMap;
import java.util.Map;

public class VanityDiceContentManager {

	private static VanityDiceContentManager instance;
	public static VanityDiceContentManager getInstance() {
		return instance;
	}
	static {
		instance = new VanityDiceContentManager();
	}

	private Map<CommodityKey, VanityDiceContent> map;
	private VanityDiceContentManager() {
		this.map = new HashMap<CommodityKey, VanityDiceContent>();
	}

	public VanityDiceContent getContent(VanityItem item) {
		return item != null
			? getContent(item.getCommodityKey())
			: null;
	}
	/**
	 * A null key gives null. A miss calls createContent, and null results are not cached, so a
	 * later call tries again and succeeds once the content is downloaded.
	 */
	public VanityDiceContent getContent(CommodityKey item) {
		if (item == null) {
			return null;
		}

		VanityDiceContent content = map.get(item);
		if (content == null) {
			content = createContent(item);
			if (content != null) {
				this.map.put(item, content);
			}
		}

		return content;
	}

	private VanityDiceContent createContent(CommodityKey item) {
		// Both checks must pass before Content.getContent supplies the unzipped directory.
		return Content.hasContent(item) && Content.isContentDownloaded(item)
			? new VanityDiceContent(Content.getContent(item))
			: null;
	}

}
