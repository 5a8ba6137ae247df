/*
 * Holds the process-wide Application object. When Android calls onCreate it builds the service
 * manager and the model, and other code reaches both through the static getInstance.
 */
package de.gardavia.android.app;

import android.app.Application;

import de.gardavia.android.app.model.BodymassModel;
import de.gardavia.android.app.service.ServiceManager;

public class BodymassApplication extends Application {
	private static BodymassApplication sInstance;

	private BodymassModel mBodymassModel;
	private ServiceManager mServiceManager;

	public static BodymassApplication getInstance() {
		return sInstance;
	}

	public BodymassModel getBodymassModel() {
		return mBodymassModel;
	}

	public ServiceManager getServiceManager() {
		return mServiceManager;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		// The instance is stored before initializeInstance runs. Before onCreate, getInstance and
		// both getters return null.
		sInstance = this;

		sInstance.initializeInstance();
	}

	/**
	 * Protected so a subclass can change what gets built at startup.
	 */
	protected void initializeInstance() {
		mServiceManager = ServiceManager.getInstance(this);
		mBodymassModel = BodymassModel.getInstance(this);
	}
}
