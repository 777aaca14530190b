/*
 * Callback interface receiving a show flag plus two string ids.
 */
package com.lansalix.adstatistics;

public interface ADNotifyTwoID {
	public void adNotify(
			boolean bShow,
			String  adModId,
			String  adModInId
	);
}
