package com.lansalix.adstatistics;

public interface ADNotifyID {
	public void adNotify(
			boolean success,
			String  adPictureUrl
	);
}
