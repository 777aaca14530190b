/*
 * Callback interface: implementers receive one boolean show flag.
 */
package com.lansalix.adstatistics;

public interface ADNotify {
	public void adNotify(
			boolean bShow
	);
}
