package com.lansalix.adstatistics;

public interface ADNotifyOurAppGame {
	public void OurAppGameNotify(
			boolean success,
			String adTitle,
			String adLink
	);
}
