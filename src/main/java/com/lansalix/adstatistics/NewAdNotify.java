/*
 * Callback that receives ad settings, whether freshly parsed or cached.
 */
package com.lansalix.adstatistics;

public interface NewAdNotify {
	public void notify(boolean bShow, int interstitialType, int videoType,
			int moreType, String adModId,String adModInId);
}
