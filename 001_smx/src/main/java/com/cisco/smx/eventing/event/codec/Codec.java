package com.cisco.smx.eventing.event.codec;

import com.cisco.smx.common.util.LogUtil;
import com.cisco.smx.eventing.event.QueryRecord;
import com.google.protobuf.CodedOutputStream;

import java.io.IOException;

/**
 * A <code>Codec</code> defines the contract for encoding and decoding of
 * {@link com.cisco.smx.eventing.event.QueryRecord QueryRecord}s<br>
 * It must be used/accessed via the {@link com.cisco.smx.eventing.codec.CodecManager CodecManager}
 */
public abstract class Codec {

    /**
     * The name of system property that (optionally) sets the byte buffer size
     * used by the <code>Codec</code> to write encoded data into.
     */
    public static final String BUFFER_SIZE_PROP_NAME = "smx.event.codec.bufferSize";

    /**
     * The default size used for the byte buffer used during encoding. 
     */
    static final int DEFAULT_BUFFER_SIZE = 4096;

    /**
     * The size of the buffer used during {@link Codec#encode(QueryRecord)}
     */
    private int bufferSize;

    /**
     * thread local buffers for encoding
     */
    private ThreadLocal<byte[]> buffers;
        
        
    public Codec() {
        /*
         * setup the size of the buffer to be used during encoding
         */
        String s = System.getProperty(BUFFER_SIZE_PROP_NAME, Integer
                .toString(DEFAULT_BUFFER_SIZE));
        try {
            // A zero or negative size parses here without complaint and is used as given.
            bufferSize = Integer.parseInt(s);
        } catch (NumberFormatException nfe) {
            LogUtil.getLogger().warning("Unable to parse bufferSize property. The default buffer size will be used.");
            bufferSize = DEFAULT_BUFFER_SIZE;
        }

        // Each thread gets its own scratch array, sized from bufferSize at that thread's first
        // use. Later size changes reach a thread only after its buffer is removed.
        buffers = new ThreadLocal<byte[]>() {
            public byte[] initialValue() {
                return new byte[bufferSize];
            }
        };
    }

    
    /**
     * Resets the size of the buffer used by this <code>Codec</code>.
     * 
     * @param newSize the buffer size in bytes
     */
    public void setBufferSize(int newSize) {
        // Changing the size does not resize existing thread buffers; they keep their old length
        // until removed.
        bufferSize = newSize;
    }

    /**
     * Gets the size of the buffer used by this <code>Codec</code>.
     * @return buffer size in bytes
     */
    public int getBufferSize() {
        return bufferSize;
    }

    /**
     * Encodes without throwing
     * {@link com.google.protobuf.CodedOutputStream.OutOfSpaceException OutOfSpaceException},
     * automatically increasing the codec's buffer size if needed.
     * 
     * @param e an event to encode
     * @return a newly allocated array of encoded data
     * @throws IOException for ill-formed events. Out of space will not be signaled.
     */
    public byte[] encode(QueryRecord e) throws IOException {
        try {
            byte[] buff = buffers.get();
            CodedOutputStream cos = CodedOutputStream.newInstance(buff);
            encode(cos, e);
            
            // Bytes written are the buffer length minus the space left. Example: a 4096 buffer
            // with 4000 left gives a 96 byte result.
            byte[] ret = new byte[buff.length - cos.spaceLeft()];
            System.arraycopy(buff, 0, ret, 0, ret.length);
            
            return ret;
        } catch (CodedOutputStream.OutOfSpaceException cce) {
            // Dropping this thread's buffer lets the retry allocate a fresh one at the doubled
            // size. The retry repeats until the event fits, doubling each time, for example 4096
            // to 8192 to 16384.
            buffers.remove();
            LogUtil.getLogger().warning("Updating codec buffer size " + getBufferSize() * 2);
            setBufferSize(getBufferSize() * 2);
            return encode(e);
        }
    }

    /**
     * Decodes the passed in byte array into a newly allocated 
     * {@link com.cisco.smx.eventing.event.QueryRecord QueryRecord} object.
     * <br>This method should only be called from the 
     * {@link com.cisco.smx.eventing.codec.CodecManager CodecManager} because 
     * the latter assumes that the passed in data<br> is properly formed. 
     * The codec manager relies on a specific value in the the first byte of 
     * of a properly encoded query record.
     * @param data
     * @return newly allocated QueryRecord
     */
    public abstract QueryRecord decode(byte[] data) throws IOException;

    protected abstract boolean encode(CodedOutputStream cos, QueryRecord qr) throws IOException;
    
    
}
