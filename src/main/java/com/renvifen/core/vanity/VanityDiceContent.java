/*
 * Loads the die-face images from an unzipped content directory: a selected and an unselected
 * bitmap for each face 1 to 6. getDrawable picks the array by the selected flag and indexes it by
 * face value minus one.
 */
package com.renvifen.core.vanity;

import android.graphics.drawable.Drawable;

import com.renvifen.core.content.BitmapResource;

import java.io.File;

public class VanityDiceContent {
	private static final String[] selectedPaths = {
		"die_selected_1.png",
		"die_selected_2.png",
		"die_selected_3.png",
		"die_selected_4.png",
		"die_selected_5.png",
		"die_selected_6.png",
	};

	private static final String[] unselectedPaths = {
		"die_unselected_1.png",
		"die_unselected_2.png",
		"die_unselected_3.png",
		"die_unselected_4.png",
		"die_unselected_5.png",
		"die_unselected_6.png",
	};

	private final BitmapResource[] selectedResources;
	private final BitmapResource[] unselectedResources;

	public VanityDiceContent(File unzipped) {

		// Both arrays have six slots, one for each of the six file names in the matching path
		// array.
		selectedResources = new BitmapResource[6];
		unselectedResources = new BitmapResource[6];

		for (int i = 0; i < selectedPaths.length; ++i) {
			String path = selectedPaths[i];
			selectedResources[i] = new BitmapResource(new File(unzipped, path));
		}

		for (int i = 0; i < unselectedPaths.length; ++i) {
			String path = unselectedPaths[i];
			unselectedResources[i] = new BitmapResource(new File(unzipped, path));
		}
	}

	/**
	 * value must be 1 to 6. For example, value 3 reads index 2, while 0 or 7 throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public Drawable getDrawable(int value, boolean selected) {
		BitmapResource[] resources = selected
			? selectedResources
			: unselectedResources;

		return resources[value-1].getDrawable();
	}

}
