/*
 * Runs as a reader thread that pulls events with getEvent until stop is set and hands each
 * non-null one to processEvent, which tests it against a numeric constraint built in the
 * constructor. The constraint includes events whose Ev_TypeId field equals _evTypeId. An
 * InterruptedException from getEvent ends the loop and is logged, followed by the shutdown log
 * line.
 */
package com.cisco.smx.reporting.monitor;

import com.cisco.smx.common.util.LogUtil;
import com.cisco.smx.eventing.engine.component.EvEventReader;
import com.cisco.smx.eventing.event.Event;
import com.cisco.smx.eventing.event.catalog.EvFieldCatalog;
import com.cisco.smx.eventing.event.catalog.EvFieldDef;
import com.cisco.smx.eventing.event.fields.constraint.FieldConstraint;
import com.cisco.smx.eventing.event.fields.constraint.NumericConstraint;

public class MonitoringEvReader extends EvEventReader<Event> {
	
	 private NumericConstraint _constraint;
	   private long _evTypeId = 28; 

	   private void createCriteria()
	   {

	      String name = "Ev_TypeId"; //Change the Event ID to Query for.
	      
	      EvFieldCatalog catalog = EvFieldCatalog.getInstance();
	      EvFieldDef evDef = catalog.getEvFieldDefByName(name);
	      long id = evDef.getId();
	      _constraint = new NumericConstraint (id, FieldConstraint.Inclusion.INCLUDE, _evTypeId, evDef.getType());
	      
   
	   }

	public MonitoringEvReader(String name) {
		super(name);
		// createCriteria runs here so that _constraint exists before run or processEvent can use
		// it.
		createCriteria();
	}

	@Override
	public void run() {
		try {
			while(!stop)
			{
				Event eObj = getEvent();
				if (null != eObj)
					processEvent(eObj);

			}
		}
		catch (InterruptedException e)
		{
			LogUtil.getLogger().info("Interrupt received in ReportEngineManager(stopping thread)");
			LogUtil.logException(e);
		}
		LogUtil.getLogger().info("Shutting down ReportEngineManager");

	}

	@Override
	public void processEvent(Event eObj) {
		// Matching events are not processed any further
		if (_constraint.match(eObj))
		{
			
		}

		
	}
	
}
