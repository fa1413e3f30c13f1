/*
 * Wraps a string as a category key for vanity items; the one predefined domain is registered in a
 * shared, mutable static list when the class loads.
 */
package com.renvifen.core.vanity;

import com.renvifen.core.util.WrappedString;

import java.util.ArrayList;
import java.util.List;

/**
 * VanityDomain defines different categories for types of vanity items.
 */
public class VanityDomain extends WrappedString {
	public static final VanityDomain VanityDice = new VanityDomain("VanityDice");

	public static final List<VanityDomain> knownDomains = new ArrayList<>();

	static {
		knownDomains.add(VanityDice);
	}

	public VanityDomain(String string) {
		super(string);
	}
}
