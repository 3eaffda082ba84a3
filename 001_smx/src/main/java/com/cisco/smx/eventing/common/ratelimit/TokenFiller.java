/*
 * A thread that refills a token bucket at a steady rate. Each second is split into _divisor
 * slices, and for each slice it adds rate/divisor tokens, then sleeps until that slice's boundary.
 * stopRunning ends the loop, after which run logs the rate it actually achieved.
 */
package com.cisco.smx.eventing.common.ratelimit;

import com.cisco.smx.common.util.LogUtil;

public class TokenFiller extends Thread 
{
	private 			int _rate					  = 0;
	/**
	 * Static, so it is shared by all fillers; each run and each set_rate call overwrites it.
	 */
	private static 		int amountTokensPerTimeslice  = 0;
	private 			int DEFAULT_TOKEN_FILLER_RATE = 500;	// default rate of token filling (/sec)
	private 			int _divisor = 1;
	private boolean		_isRunning = true;
	
	private TokenBucketInterface _tokenBucket = null;
	
	public static Class<TokenFiller> _class = TokenFiller.class;

	public TokenFiller( String name, TokenBucketInterface tb ) 
	{
		this.setName(name);
		_tokenBucket = tb;
		// Takes the rate from the TOKEN_FILLER_RATE environment variable when set, or 500 tokens
		// per second otherwise.
		_rate = System.getenv("TOKEN_FILLER_RATE") != null ? Integer.parseInt(System.getenv("TOKEN_FILLER_RATE")) : DEFAULT_TOKEN_FILLER_RATE;
	}
	
	public TokenFiller(String name,  int rate, TokenBucketInterface tb) 
	{
		this.setName(name);
		_rate = rate;
		_tokenBucket= tb;
	}
	
	public TokenFiller(String name, int rate, int timeSlices, TokenBucketInterface tb) 
	{
		this.setName(name);
		_divisor= timeSlices;
		_rate = rate;
		_tokenBucket= tb;
	}

	public void run()
	{
		// Example: rate 500 and 4 slices give 250 ms slices of 125 tokens each. Integer division
		// drops remainders, so rate 10 over 3 slices adds 3 per slice, which is 9 per second. A
		// divisor of 0 throws ArithmeticException.
		int timeSliceDuration = 1000 / _divisor;
		amountTokensPerTimeslice = _rate / _divisor;
		long startTime 			=  System.currentTimeMillis();
		long currentIntervalTime = 0;
		currentIntervalTime = System.currentTimeMillis();
		long timeSliceCount = 0;
		long nextIntervalTime = 0;
		
		
		while ( _isRunning ){
			timeSliceCount++;
			// The next deadline is built from the previous deadline, not the clock, so sleep
			// overshoot does not pile up; when the loop falls behind, it skips sleeping and adds
			// tokens back to back until it catches up.
			nextIntervalTime = currentIntervalTime + timeSliceDuration;
			_tokenBucket.addTokens( amountTokensPerTimeslice );
			currentIntervalTime = nextIntervalTime;
			if ( System.currentTimeMillis() < nextIntervalTime ){
				try {
					// stopRunning interrupts this sleep; the exception is printed, and the loop
					// then checks _isRunning.
					Thread.sleep( nextIntervalTime - System.currentTimeMillis() );
				} catch (InterruptedException e) {
					System.out.println("EROR calling sleep: " + e.getMessage() );
				}
			}
		}
		
		long endTime    =  System.currentTimeMillis();
		long elapsedTimeInMilliseconds = endTime - startTime;
		long elapsedTimeInSeconds = elapsedTimeInMilliseconds / 1000;
		// Tokens added are counted from slices, e.g. 125 per slice times 40 slices is 5000.
		long totalNumberTokensFilled = amountTokensPerTimeslice * timeSliceCount;
		// a run shorter than one second counts as one second
		if ( elapsedTimeInSeconds <= 0 ) {
			elapsedTimeInSeconds = 1;
		}
		// With the numbers above over 10 seconds, this logs 500.
		LogUtil.info( _class, this.getName() + " Rate is: " + totalNumberTokensFilled/elapsedTimeInSeconds);
	}

	public void stopRunning() {
		_isRunning = false;
		this.interrupt();
	}

	public static int get_rate() {
		return amountTokensPerTimeslice;
	}

	public static void set_rate(int _rate) {
		amountTokensPerTimeslice = _rate; 
	}
}
