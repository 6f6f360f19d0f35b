/*
 * Builds one manager lazily from the Spring web context. Its constructor initialises
 * domain-instance info and obtains the peak-date calculator, authentication manager and both event
 * transfers. Separate start methods then hand each one's periodic work to its own executor in
 * ConfiguredExecutors. Each scheduled task catches and logs every exception, because an exception
 * escaping a scheduleAtFixedRate task would cancel all its later runs. The start methods keep no
 * record of having run, so each call schedules another copy of its task.
 */
package com.aries.view.cache;

import com.aries.view.Logger;
import com.aries.view.cache.peak.PeakDateCalculator;
import com.aries.view.cache.systemevent.SystemEventStreamTransfer;
import com.aries.view.concurrent.ConfiguredExecutors;

import java.util.concurrent.TimeUnit;

import org.springframework.web.context.WebApplicationContext;

public class ViewServerCacheManager {

	private static ViewServerCacheManager viewServerCacheManager;

	private AllDomainInstanceInfo allDomainInstanceInfo = AllDomainInstanceInfo.getInstance();
	private PeakDateCalculator peakDateCalculator;
	private AuthenticationManager authenticationManager;
	private EventStreamTransfer eventStreamTransfer;
	private SystemEventStreamTransfer systemEventStreamTransfer;

	/**
	 * @param webApplicationContext for cache domain info
	 */
	public static ViewServerCacheManager getViewServerCacheManager(WebApplicationContext webApplicationContext) {
		// The context matters only on the first call; once an instance exists, later calls return
		// it and ignore the argument, even a null one.
		if (viewServerCacheManager == null) {
			if (webApplicationContext == null) {
				throw new RuntimeException("ViewServerCacheManager.getViewServerCacheManager() is null");
			}
			viewServerCacheManager = new ViewServerCacheManager(webApplicationContext);
		}
		return viewServerCacheManager;
	}

	private ViewServerCacheManager(WebApplicationContext webApplicationContext) {
		// init runs here, before startDomainInstanceInfoCache can schedule updateInfo on the same
		// object.
		allDomainInstanceInfo.init(webApplicationContext);
		peakDateCalculator = PeakDateCalculator.getInstance(webApplicationContext);
		authenticationManager = AuthenticationManager.getInstance(webApplicationContext);
		eventStreamTransfer = EventStreamTransfer.getEventStreamTransfer(webApplicationContext);
		systemEventStreamTransfer = SystemEventStreamTransfer.getSystemEventStreamTransfer(webApplicationContext);
	}

	public void startDomainInstanceInfoCache() {
		// First refresh after 500 ms, then one every 500 ms.
		ConfiguredExecutors.targetInfoCacheExecutor.scheduleAtFixedRate(()->{
	        try {
				allDomainInstanceInfo.updateInfo();
			}
			catch (Exception e) {
	            Logger.error(e);
			}
	    }, 500, 500, TimeUnit.MILLISECONDS);
	}

	public void startPeakDateCalculate() {
		// Recalculates peak dates after one minute and then once a minute.
		ConfiguredExecutors.peakDateCalculateExecutor.scheduleAtFixedRate(()->{
	        try {
				peakDateCalculator.calculatePeakdate();
			}
			catch (Exception e) {
	            Logger.error(e);
			}
	    }, 1, 1, TimeUnit.MINUTES);
	}

	public void startSendAfterGetEventData() {
		// Starts 10 seconds after scheduling, then runs every 2 seconds.
		ConfiguredExecutors.getEventDataScheduler.scheduleAtFixedRate(()->{
	        try {
				eventStreamTransfer.sendBrowserNAdapterSMTPAfterGetEventData();
			}
			catch (Exception e) {
	            Logger.error(e);
			}
	    }, 10, 2, TimeUnit.SECONDS);
	}

	public void startSendAfterGetSystemEventData() {
		// Starts after one minute, then runs every 2 minutes.
		ConfiguredExecutors.getSystemEventDataScheduler.scheduleAtFixedRate(()->{
	        try {
				systemEventStreamTransfer.sendBrowserAndEmailAfterGetDataServerWarnData();
			}
			catch (Exception e) {
	            Logger.error(e);
			}
	    }, 1, 2, TimeUnit.MINUTES);
	}

	public void startAuthenticationManager() {
		// Updates token counts every second after a one-second delay.
		ConfiguredExecutors.authenticationScheduler.scheduleAtFixedRate(()->{
	        try {
				authenticationManager.updateTokenCount();
			}
			catch (Exception e) {
	            Logger.error(e);
			}
	    }, 1, 1, TimeUnit.SECONDS);
	}

	public void startSendEmailIfLicenseExpireSoon() {
		// Nothing is scheduled here; the call goes straight to the transfer, which owns any
		// timing.
		systemEventStreamTransfer.sendEmailIfLicenseExpireSoonEvery9AM();
	}

}
