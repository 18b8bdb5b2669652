/*
 * Shadows Resources.getIdentifier so that one leading '@' is stripped from the name before the
 * real framework lookup runs.
 */
package com.galroren.spencersproximity;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.content.res.Resources;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowResources;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Host fix: Android skips the '@' of a name such as "@drawable/deal_veg_small" (as LoadOffers
 * looks it up), Robolectric's resource-name parser does not.
 */
@Implements(Resources.class)
public class HostResources extends ShadowResources {
	/**
	 * The framework instance being shadowed; the reflector calls through on it.
	 */
	@RealObject
	Resources realResources;

	@Implementation
	protected int getIdentifier(String name, String defType, String defPackage) {
		// The anchored pattern strips only a leading '@', so "@drawable/x" becomes "drawable/x"
		// and names without it pass unchanged.
		return reflector(ResourcesReflector.class, realResources).getIdentifier(name.replaceFirst("^@", ""), defType, defPackage);
	}

	@ForType(Resources.class)
	interface ResourcesReflector {
		@Direct
		int getIdentifier(String name, String defType, String defPackage);
	}
}
