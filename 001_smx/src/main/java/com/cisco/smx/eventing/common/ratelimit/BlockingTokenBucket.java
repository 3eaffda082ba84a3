package com.cisco.smx.eventing.common.ratelimit;

/**
 * Token bucket whose takers wait until a TokenFiller has added the tokens they ask for.
 */
public class BlockingTokenBucket extends TokenBucketInterface {

	/**
	 * Waits until a token is available and takes it; false if interrupted while waiting.
	 */
	@Override
	public boolean getToken() {
		return getTokens(1);
	}

	/**
	 * Waits until the given number of tokens is available and takes them; false if interrupted
	 * while waiting.
	 */
	@Override
	public synchronized boolean getTokens(int tokens) {
		try {
			// A loop, as notifyAll wakes every taker and another may take the tokens first; asking
			// more than the bucket depth waits until interrupted.
			while (_token < tokens) {
				wait();
			}
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			return false;
		}
		_token -= tokens;
		return true;
	}

	/**
	 * Takes up to the given number of tokens without waiting and returns how many were taken.
	 */
	@Override
	public synchronized int getTokensPartial(int tokens) {
		int taken = (int) Math.min(tokens, _token);
		_token -= taken;
		return taken;
	}

	/**
	 * Adds tokens up to the bucket depth and wakes the waiting takers.
	 */
	@Override
	protected synchronized void addTokens(int tokens) {
		_token = Math.min(_token + tokens, _bucketDepth);
		// notifyAll, because waiters ask for different amounts.
		notifyAll();
	}
}
