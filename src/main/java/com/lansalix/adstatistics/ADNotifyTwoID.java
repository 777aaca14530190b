package com.lansalix.adstatistics;

public interface ADNotifyTwoID {
	public void adNotify(
			boolean success,
			String  adPictureUrl,
			String  adLink
	);
}
