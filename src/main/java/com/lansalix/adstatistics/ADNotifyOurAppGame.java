/*
 * Callback interface receiving a show flag and two package-related strings.
 */
package com.lansalix.adstatistics;

public interface ADNotifyOurAppGame {
	public void OurAppGameNotify(
			boolean bShow,
			String ourAppGamePackage,
			String ourAppGameAvoid
	);
}
