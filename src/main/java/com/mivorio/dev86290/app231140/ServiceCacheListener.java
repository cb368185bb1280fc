package com.mivorio.dev86290.app231140;

final class ServiceCacheListener implements CacheListener {
	
	final AudioCacheService service;

	ServiceCacheListener(AudioCacheService service) {
		super();
		this.service = service;
	}

	/**
	 * The service broadcasts the new status before its own listener, if one is set, is told.
	 */
	@Override
	public final void onStatusChanged(String streamUrl, CacheState newStatus) {
		service.broadcastStatusChange(streamUrl, newStatus);
		if (service.listener != null) {
			service.listener.onStatusChanged(streamUrl, newStatus);
		}
	}
}
