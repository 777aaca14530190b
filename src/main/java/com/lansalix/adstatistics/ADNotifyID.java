/*
 * Callback interface receiving a show flag plus one string id.
 */
package com.lansalix.adstatistics;

public interface ADNotifyID {
	public void adNotify(
			boolean bShow,
			String  adModId
	);
}
