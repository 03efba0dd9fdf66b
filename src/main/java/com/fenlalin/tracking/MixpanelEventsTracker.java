/*
 * Declares how an implementer hands out its shared MixpanelTracker.
 */
package com.fenlalin.tracking;

public interface MixpanelEventsTracker {
	
	public MixpanelTracker retreiveMixpanelTracker();

}
