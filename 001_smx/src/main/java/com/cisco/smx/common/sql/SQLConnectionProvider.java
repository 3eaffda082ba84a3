package com.cisco.smx.common.sql;

import com.cisco.smx.common.util.Util;

import java.nio.charset.Charset;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.ShortBufferException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Supplies JDBC connections from a URL and a user/password pair that are fixed at construction.
 * Every getConnection call opens a new connection.
 */
public class SQLConnectionProvider implements ISQLConnectionProvider{
	
	private String connectionUrl = null;

	private String userName = null;
	private String password = null;	
	private String connectionTimeout = null;

    
	/**  
	 * This constructor lets the class decide whether or not to decrypt the userId/password pair based on the boolean passed in.
	 * If the boolean is true, it will decrypt the userid/password pair passed in.
	 * If the boolean is false, it will set the userid/pw pair passed in to be used.
	 * 
	 * @param driverClass
	 * @param connectionUrl
	 * @param userName
	 * @param password
	 * @param encrypted
	 * @throws ClassNotFoundException
	 * @throws InstantiationException
	 * @throws IllegalAccessException
	 * @throws InvalidKeyException
	 * @throws NoSuchAlgorithmException
	 * @throws NoSuchPaddingException
	 * @throws InvalidAlgorithmParameterException
	 * @throws ShortBufferException
	 * @throws IllegalBlockSizeException
	 * @throws BadPaddingException
	 */
    public SQLConnectionProvider(String driverClass, String connectionUrl,
            String userName, String password, boolean encrypted) throws ClassNotFoundException,
            InstantiationException, IllegalAccessException,  InvalidKeyException, NoSuchAlgorithmException,
            NoSuchPaddingException, InvalidAlgorithmParameterException, ShortBufferException, IllegalBlockSizeException,
            BadPaddingException
    {
        // Passes a null timeout, so getConnection never adds a connectionTimeout property for
        // objects built this way.
        this(driverClass, connectionUrl, userName, password, encrypted, null);
    }

	/**  
	 * This constructor lets the class decide whether or not to decrypt the userId/password pair based on the boolean passed in.
	 * If the boolean is true, it will decrypt the userid/password pair passed in.
	 * If the boolean is false, it will set the userid/pw pair passed in to be used.
	 * 
	 * @param driverClass
	 * @param connectionUrl
	 * @param userName
	 * @param password
	 * @param encrypted
	 * @param connectionTimeout
	 * @throws ClassNotFoundException
	 * @throws InstantiationException
	 * @throws IllegalAccessException
	 * @throws InvalidKeyException
	 * @throws NoSuchAlgorithmException
	 * @throws NoSuchPaddingException
	 * @throws InvalidAlgorithmParameterException
	 * @throws ShortBufferException
	 * @throws IllegalBlockSizeException
	 * @throws BadPaddingException
	 */
    public SQLConnectionProvider(String driverClass, String connectionUrl,
            String userName, String password, boolean encrypted, String connectionTimeout) throws ClassNotFoundException,
            InstantiationException, IllegalAccessException,  InvalidKeyException, NoSuchAlgorithmException,
            NoSuchPaddingException, InvalidAlgorithmParameterException, ShortBufferException, IllegalBlockSizeException,
            BadPaddingException
    {
        // The flag applies to both values together. The user name and password are either both
        // hex-encoded DES ciphertext or both plain text.
        if(encrypted) {
            this.userName = decryptForJDBC(userName);
            this.password = decryptForJDBC(password);
        }
        else {
        	this.userName = userName;
			this.password = password;        	    	
        }
        this.connectionTimeout = connectionTimeout;
        // Loading the class by name runs its static initializer, which is how JDBC drivers
        // conventionally register with DriverManager. A null driverClass skips this, so some other
        // code must have registered a driver for the URL.
        if (driverClass != null)
        {
            Class.forName(driverClass).newInstance();
        }
        this.connectionUrl = connectionUrl;
    }	

	@Override
    public Connection getConnection() throws SQLException {		
        // Properties is a Hashtable, so a null userName or password makes put throw
        // NullPointerException here rather than at construction.
        Properties props = new Properties();
        props.put("user", userName);
        props.put("password", password);
        
        // The timeout is passed as a string under a driver-specific key. Its unit and meaning are
        // whatever the driver gives that key.
        if (connectionTimeout != null) {
            props.put("connectionTimeout", connectionTimeout);
        }

        // The caller owns the returned connection and must close it.
        Connection conn = DriverManager.getConnection(connectionUrl, props);
        return conn;
    }

	//helper function that gets called to decrypt the target passed in using DES
	protected String decryptForJDBC(String target) throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, InvalidAlgorithmParameterException, ShortBufferException, IllegalBlockSizeException, BadPaddingException {		
		//convert the hex string to an array of bytes to decrypt
		byte[] byteTarget = Util.convertToBytesFromHexString(target);
		
		//DES cipher object setup with mode and padding
		Cipher cipher = Cipher.getInstance("DES/CBC/NoPadding");
		
		//get byte arrays that have correct amount of entries for key and initialization vector
		byte keyBytes[] = initKey();
		// Key and IV must match the ones encryptForJDBC uses, or the output decodes to unrelated
		// bytes. With NoPadding, the hex input must decode to a multiple of 8 bytes, or the cipher
		// throws IllegalBlockSizeException.
		byte initializationBytes[] = initIV();

		//DES key object setup
		SecretKeySpec key = new SecretKeySpec(keyBytes, "DES");
		
		//initialization vector object setup		
		IvParameterSpec ivSpec = new IvParameterSpec(initializationBytes);
		
		//initialize cipher object for decryption
		cipher.init(Cipher.DECRYPT_MODE, key, ivSpec);     
		
		//will be used to hold decrypted bytes and return the string form at the end
		byte[] decrypted = new byte[cipher.getOutputSize(byteTarget.length)];    
		
		//update decrypted with the decrypted result and then call doFinal on whatever is left to finish the decryption
		int dec_len = cipher.update(byteTarget, 0, byteTarget.length, decrypted, 0);   
        // Without padding the output is exactly as long as the input, so 32 hex characters give 16
        // plaintext bytes. trim then strips the zero bytes added by byteLengthAppend, along with
        // any leading or trailing spaces in the value.
        dec_len += cipher.doFinal(decrypted, dec_len); 
        
        //return the string version of the byte[] holding the decrypted bytes
		return new String(decrypted).trim();

	}
	
	//helper function that gets called to encrypt the target passed in using DES
	protected String encryptForJDBC(String target)throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, InvalidAlgorithmParameterException, ShortBufferException, IllegalBlockSizeException, BadPaddingException {
		//get the UTF-8 byte[] version of target
		byte[] byteTarget = target.getBytes(Charset.forName("UTF-8"));
			
		//check that the byte[] holding target is correct size for future use using DES; if not, fix it
		if(byteTarget.length % 8 != 0)
			byteTarget = byteLengthAppend(byteTarget);
	
		//DES cipher object setup with mode and padding
		Cipher cipher = Cipher.getInstance("DES/CBC/NoPadding");
			
		//get byte arrays that have correct amount of entries for key and initialization vector
		byte keyBytes[] = initKey();
		// Same key and IV as decryptForJDBC, so values produced here round-trip through the
		// constructor with encrypted set to true.
		byte initializationBytes[] = initIV();
		
		//DES key object setup
		SecretKeySpec key = new SecretKeySpec(keyBytes, "DES");
			
		//initialization vector object setup		
		IvParameterSpec ivSpec = new IvParameterSpec(initializationBytes);
			
		//initialize cipher object for encryption
		cipher.init(Cipher.ENCRYPT_MODE, key, ivSpec);     
			
		//will be used to hold encrypted bytes and return the string form at the end
		byte[] encrypted = new byte[cipher.getOutputSize(byteTarget.length)];    
			
		//update encrypted with the encrypted result and then call doFinal on whatever is left to finish the encryption
		int enc_len = cipher.update(byteTarget, 0, byteTarget.length, encrypted, 0);   
	    // The ciphertext length equals the padded input length. For example, "abc" is 3 UTF-8
	    // bytes, padded to 8, giving 8 ciphertext bytes and 16 hex characters.
	    enc_len += cipher.doFinal(encrypted, enc_len); 
			
		//return the hex string version of the byte[] holding the encrypted bytes
		return Util.convertToHexStringFromBytes(encrypted);
	}
	
	//array of values for key
	private byte[] initKey(){
		// DES needs exactly 8 key bytes. A new array is returned on each call, so a caller cannot
		// change the value seen by later calls.
		byte byteArray[] = {
			(byte)0x00,(byte)0x00,(byte)0x00,(byte)0x00,
			(byte)0x00,(byte)0x00,(byte)0x00,(byte)0x00
			};
		return byteArray;
		
	}

	//array of values for init vector
	private byte[] initIV(){
		// 8 bytes, the DES block size that CBC mode requires for its IV.
		byte initializationBytes[] = {
			(byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00,
			(byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00
			};	
		return initializationBytes;
	}
	
	//makes sure byte[] length is correct size (i.e. multiple of 8) by appending to make it so
	private byte[] byteLengthAppend(byte[] byteArray) {
		//determines how many 8-byte blocks are needed to hold all the bytes
		int counter = 0;
		// counter is the length divided by 8, rounded up. For example, 13 bytes gives counter 2
		// and a 16-byte array.
		while(counter * 8 < (byteArray.length))
			counter++;
		
		//create a byte[] that large
		byte[] fixedArray = new byte[counter * 8];
		// The trailing zero bytes are the padding that decryptForJDBC removes with trim.
		for(int i = 0; i < counter * 8; i++)
		{
			//fill up fixedArray with values from byteArray, padding the rest with zeros
			if(i < byteArray.length)
				fixedArray[i] = byteArray[i];
			else
				fixedArray[i] = Byte.valueOf("0");
		}

		return fixedArray;
	}

}
