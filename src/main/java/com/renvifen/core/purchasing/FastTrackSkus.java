package com.renvifen.core.purchasing;

import java.util.HashMap;
import java.util.List;

/**
 * The ab_iap_fast_track_skus setting: the SKUs offered for each fast-track layout, keyed by the
 * layout id, e.g. {"5": ["sku.a", "sku.b"]}.
 */
public class FastTrackSkus extends HashMap<FastTrack.FastTrackLayout, List<String>>
{
}
