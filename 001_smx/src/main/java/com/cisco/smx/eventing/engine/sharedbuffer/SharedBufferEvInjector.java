/*
 * Feeds events to the single output port through two paths. A serialized list is decoded,
 * optionally stamped with the current time, and queued in a bounded blocking queue; run() then
 * takes each queued event and pushes it out. A single event is pushed straight to the port by the
 * caller's thread. Both paths wait while DeviceEventSharedBuffer.throttle equals 3.
 */
package com.cisco.smx.eventing.engine.sharedbuffer;

import com.cisco.smx.common.util.LogUtil;
import com.cisco.smx.eventing.engine.component.EvRunnableComponent;
import com.cisco.smx.eventing.event.Event;
import com.cisco.smx.eventing.event.utils.SerializedEvList;

import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

/**
 * An Event injection tool that may be used by test code.
 *
 */
public class SharedBufferEvInjector extends EvRunnableComponent<Event> implements EvInjectorApi {
	public enum Port {
		PORT_OUT;
	};

	public static int NUM_PORTS = 1;

	private boolean enabled;
	private long evCount=0;
	private boolean run;
	private BlockingQueue<Event> q;
	private boolean setRecvTime;
	private static final Class<SharedBufferEvInjector> LGR = SharedBufferEvInjector.class;


	public SharedBufferEvInjector(String name, int qSize, boolean setRecvTime) {
		super(name);
		// The queue holds at most qSize events, so a list injection blocks once run() falls that
		// far behind.
		this.q = new ArrayBlockingQueue<Event>(qSize);
		this.setRecvTime = setRecvTime;
		this.run = true;
		this.enabled = true;
	}

	public void setEnabled(boolean enabled){
		this.enabled=enabled;
	}

	public void stopParser(){
		this.run=false;
	}

	/* (non-Javadoc)
	 * @see com.cisco.smx.eventing.engine.sharedbuffer.EvInjectorApi#injectEv(com.cisco.smx.eventing.event.utils.SerializedEvList)
	 */
	@Override
	public void injectEv(SerializedEvList evList) throws Exception {
		List<Event> evs = evList.getDecodedEvList();
		for(Event ev: evs){
			if(this.setRecvTime){
				if(ev instanceof Event) {
					ev.setRecvTime(getRecvTime());
				}
			}
			// put blocks while the queue is full, so this call can stall until run() drains it.
			q.put(ev);
		}
	}

    @Override
    public boolean injectEv(Event ev) throws  Exception{
		boolean success = false;
		// The flag is rechecked once a second; the push waits until the throttle value changes
		// from 3.
		while (DeviceEventSharedBuffer.throttle == 3) {
            LogUtil.warn(LGR, "SharedBuffer is full. Delaying insertion of event");
			Thread.sleep(1000);
		}
		success = getPort(Port.PORT_OUT.ordinal()).push(ev);
		return success;
	}

	private static long getRecvTime() {
		return System.currentTimeMillis();
	}

	@Override
	public void run() {
		if(!this.enabled){
			return;
		}
		LogUtil.debug(LGR.getName(), "TestEvInjector is enabled");
		// stopParser only clears run, and take() blocks, so the loop sees that flag only after the
		// next event arrives or an interrupt.
		while(this.run && !stop){
			try {
				// Blocks until an event is queued. An interrupt (stopRunnableComponents) ends the
				// loop.
				Event ev = this.q.take();
				this.evCount++;

				while (DeviceEventSharedBuffer.throttle == 3){
					System.out.println("Congestion detected ! Slowing down");
					Thread.sleep(500);
				}
				// A failed push is only printed; the event is dropped and the loop goes on.
				if (!getPort(Port.PORT_OUT.ordinal()).push(ev)) {
                    System.out.println("Error injecting event " + ev + "\nContinuing with next event");
				}
			} catch (InterruptedException e) {
				break;
			}
		}
	}

}
