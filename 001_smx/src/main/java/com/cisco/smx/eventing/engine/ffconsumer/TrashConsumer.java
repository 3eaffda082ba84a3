/*
 * Drains incoming events and discards them, counting each non-null one and logging a rate from the
 * calculator, until the stop flag is set or the thread is interrupted.
 */
package com.cisco.smx.eventing.engine.ffconsumer;

import com.cisco.smx.common.util.LogUtil;
import com.cisco.smx.common.util.RateCalculator;
import com.cisco.smx.eventing.engine.component.EvEventReader;
import com.cisco.smx.eventing.event.Event;

public class TrashConsumer extends EvEventReader<Event> {

	public TrashConsumer(String name) {
		super(name);
	}

	public void run() {
		LogUtil.info(getClass(), "Starting Trash Consumer");
		long count = 0;
		RateCalculator rateTool = new RateCalculator(count);

		while (!stop) {
			Event currentEvent = null;
			try {
				currentEvent = this.getEvent();
				if (currentEvent != null) {
					count++;
					// Logs only on exact multiples, so the rate appears at counts 100000, 200000
					// and so on; null polls do not advance the count.
					if ((count % 100000) == 0) {
						LogUtil.info(getClass(), "TrashConsumer RATE: "
								+ rateTool.calculateRate(count));
					}
				}
			} catch (InterruptedException e) {
				LogUtil.error(getClass(),
						"Interrupt received in TrashConsumer(stopping thread): "
								+ e.getMessage());
				break;
			}
		}
		LogUtil.info(getClass(), "Trash consumer stopped.");
	}
}
