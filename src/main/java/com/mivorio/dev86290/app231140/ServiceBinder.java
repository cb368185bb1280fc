package com.mivorio.dev86290.app231140;

import android.app.Service;
import android.os.Binder;

/**
 * The binder every service's onBind returns; a client in this process takes the service from it.
 */
final class ServiceBinder extends Binder {

	private final Service service;

	ServiceBinder(Service service) {
		this.service = service;
	}

	Service getService() {
		return service;
	}
}
