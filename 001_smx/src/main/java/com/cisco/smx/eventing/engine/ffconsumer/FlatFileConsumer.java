package com.cisco.smx.eventing.engine.ffconsumer;

import com.cisco.smx.common.util.LogUtil;
import com.cisco.smx.eventing.engine.component.EvEventReader;
import com.cisco.smx.eventing.event.Event;
import com.cisco.smx.eventing.event.fields.EvField;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.util.List;
import java.util.logging.Level;

/**
 * Writes the events it receives to the capture file, or to the console
 * when no capture file could be opened.
 */
public class FlatFileConsumer extends EvEventReader<Event> {
	
	private String _captureFile = null;
	PrintWriter _outputWriter = null;

	public FlatFileConsumer(String name) {
		super(name);
	}

	public void consumeEvent(Event obj){
		if(_outputWriter != null) {
			if( LogUtil.getLogger().isLoggable( Level.FINEST ) )
				LogUtil.getLogger().finest("WRITING TO FILE(" + name + "): " + obj.toString());
			// Multi-line prettyPrint form goes to the file; the console fallback uses toString
			// instead.
			_outputWriter.println(prettyPrint(obj));
			_outputWriter.flush();
		} else {
			LogUtil.getLogger().info("WRITING STDOUT");
			System.out.println(obj.toString());
		}
	}
	
	public String prettyPrint(Event ev){
		// Output looks like: event {, then one line per field as four spaces, name(id)=value,
		// comma-separated, then }.
		StringBuffer sb = new StringBuffer();
		sb.append("event {\n");
		List<EvField> fieldList = ev.getAllFields();
		boolean first = true;
		for(EvField field: fieldList) 
		{
			if(!first)
			{
				sb.append(",\n");
			}
			sb.append("    ").append(field.getFieldName());
			sb.append("(").append(field.getId()).append(")=");
			sb.append(field.getDisplayString());
			
			first = false;
		}
		sb.append("\n}");
		return sb.toString();
	}
	/**
	 * return the capture file
	 */
	public String getCaptureFile(){
		return _captureFile;
	}

	public void run() {
		Event currentEvent = null;

		// if capture file configured open it for writing
		// if not configured the events go to the console
		if(_captureFile != null) {
			FileOutputStream fos;
			try {
				fos = new FileOutputStream(_captureFile, true);
				// Append mode; if opening fails, _outputWriter stays null and events go to stdout.
				_outputWriter = new PrintWriter(fos);
			} catch (FileNotFoundException e) {
				LogUtil.getLogger().severe("Error starting DummyConsumer. Capture file: " 
						+ _captureFile + " error: " + e.getMessage());
			} 	
		}

		// Runs until stop is set or an interrupt arrives; a null event just polls again.
		while (!stop) {
			try {
				currentEvent = this.getEvent();
				//check to see if we got an event. null means none found
				if(currentEvent == null)
					continue;
				
				consumeEvent(currentEvent);
			} catch (InterruptedException e) {
				LogUtil.error(getClass(), "Interrupt received in StoreWriter(stopping thread): "
						+ e.getMessage());
				break;
			}
		}
		
		if(_outputWriter != null) {
			// Closing also closes the underlying file stream.
			_outputWriter.close();
		}
		LogUtil.info(getClass(), "DummyConsumer stopped.");
	}
	
	/**
	 * set the capture file
	 */
	public void setCaptureFile(String captureFile){
		_captureFile = captureFile;
	}
}
