package com.cisco.smx.eventing.engine.ffconsumer;

import com.cisco.smx.common.util.LogUtil;
import com.cisco.smx.eventing.codec.CodecManager;
import com.cisco.smx.eventing.engine.component.EvEventReader;
import com.cisco.smx.eventing.event.Event;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;
import java.util.logging.Level;

/**
 * A consumer which stores all events it receives to a file in the format specified by the
 * CodecManager.
 */
public class BinaryFileConsumer extends EvEventReader<Event> {
	
	private String _captureFile = null;
	DataOutputStream _dos = null;
	
	public BinaryFileConsumer(String name) {
		super(name);
	}

	public void consumeEvent(Event obj) throws IOException{
		byte[] bytes = null;
		
		// With no open stream, events are read and dropped without error.
		if(_dos != null) {
			if( LogUtil.getLogger().isLoggable( Level.FINEST ) )
				LogUtil.getLogger().finest("WRITING TO FILE(" + name + "): " + obj.toString());
			bytes = obj.toBytes();
			//write length and then body
			_dos.writeInt(bytes.length);
			_dos.write(bytes, 0, bytes.length);
			// Flushing per event keeps every completed record on disk even if the thread stops
			// abruptly.
			_dos.flush();
		}
	}
	
	public static Vector<Event> loadEvents(String filename) throws IOException {
		Vector<Event> eventList = new Vector<Event>();
		// Starts at 20480 bytes and grows when a longer record is read.
		byte[] buffer = new byte[20480];
		File file = new File(filename);
		InputStream fis = null;
		
		if(file.exists() && file.canRead()){
			fis = new FileInputStream(filename);
		}
		else {
			// Falls back to a classpath resource when the path is not a readable file; fis is null
			// if neither exists.
			fis = BinaryFileConsumer.class.getClassLoader().getResourceAsStream(filename);
		}
		
		DataInputStream dis = new DataInputStream(fis);
		CodecManager.ObjectType ot = null;
		try {
			int length = dis.readInt();
			// -1 serves only as an end marker set on EOF; a length of 0 is skipped as an empty
			// record.
			while (length != -1) {
				if(length > 0) {
					// readFully waits for all length bytes, or throws EOFException on a truncated
					// file.
					if(length > buffer.length)
						buffer = new byte[length];
					dis.readFully(buffer, 0, length);
		
					//decode the event and add to list
					byte[] temparray = new byte[length];
					System.arraycopy(buffer, 0, temparray, 0, length);
					// The first byte of each record selects the codec used to decode it.
					ot = CodecManager.ObjectType.getObjectType(temparray[0]);
					eventList.add((Event)ot.getCodec().decode(temparray));
				}
				//read in the next 4 bytes (the length of the next event)
				try {
					length = dis.readInt();
				} 
				catch(EOFException ex) {
					length = -1;
				} 		
			} 
		} finally {
			if(dis != null)
				dis.close();
		}
		return eventList;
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
		// if not configured just discard the events
		if(_captureFile != null) {
			FileOutputStream fos = null;
			try {
				// Opened in append mode, so restarts add records after existing ones.
				fos = new FileOutputStream(_captureFile, true);
				_dos = new DataOutputStream(fos);
			} catch (FileNotFoundException e) {
				LogUtil.getLogger().severe("Error starting BinaryFileConsumer. Capture file: " 
						+ _captureFile + " error: " + e.getMessage());
			} 	
		}
		else {
			//the dos == null thus it will never store any events
			LogUtil.getLogger().severe("Configure file for BinaryFileConsumer");
		}

		while (!stop) {
			try {
				currentEvent = this.getEvent();
				//check to see if we got an event. null means none found
				if(currentEvent == null)
					continue;
				
				try {
					consumeEvent(currentEvent);
				} catch (IOException e) {
					LogUtil.getLogger().severe("Error consuming event. Capture file: " 
							+ _captureFile + " error: " + e.getMessage());
					// Stops the consumer on the first write failure instead of retrying.
					break;
				}
			} catch (InterruptedException e) {
				LogUtil.error(getClass(), "Interrupt received in StoreWriter(stopping thread): "
						+ e.getMessage());
				// Interrupt from EvSystem.stopRunnableComponents ends the loop.
				break;
			}
		}
		
		if(_dos != null) {
			//close the dos which closes any underlying streams as well
			try {
				_dos.close();
			} catch (IOException e) {
				LogUtil.getLogger().severe("Error closing binary file: " 
						+ _captureFile + " message: " + e.getMessage());
			}
		}
		LogUtil.info(getClass(), "BinaryFileConsumer stopped.");
	}
	
	/**
	 * set the capture file
	 */
	public void setCaptureFile(String captureFile){
		_captureFile = captureFile;
	}
}
