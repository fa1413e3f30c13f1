/*
 * Callback that receives the vanity item whose grid cell was clicked.
 */
package com.renvifen.core.vanity;

public interface VanityItemCellClickListener {
	public void onClick(VanityItem item);
}
