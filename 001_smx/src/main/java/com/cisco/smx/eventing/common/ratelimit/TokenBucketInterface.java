/*
 * Base for token-bucket rate limiters: subclasses implement taking and adding tokens, while this
 * class holds the bucket depth and the current token count. Both setBucketDepth overloads refill
 * the bucket to its new depth.
 */
package com.cisco.smx.eventing.common.ratelimit;

import com.cisco.smx.common.util.LogUtil;

public abstract class TokenBucketInterface 
{
	protected long 	 _bucketDepth = 300000;
	protected long 	 DEFAULT_TOKEN_BUCKET_DEPTH = 500;
	/**
	 * Field initializers run in order, so the bucket starts full at the 300000 default depth.
	 */
	protected volatile long _token = _bucketDepth;
	public static Class<TokenBucketInterface> _class = TokenBucketInterface.class;

	public abstract boolean		getToken();
	public abstract boolean 	getTokens( int tokens );
	public abstract int  		getTokensPartial( int tokens );
	protected abstract void 	addTokens(int tokens);
	
	/**
	 * Synchronized so the depth and the refilled count change together.
	 */
	public synchronized void setBucketDepth(long bucketSize) {
		_bucketDepth = bucketSize;
		_token = _bucketDepth;
	}

	public void debug()
	{
		LogUtil.debug( _class.getName(),"Number of tokens: " + _token + " Bucket Depth: " + _bucketDepth );
		
	}
	public void setBucketDepth() {
		// Uses the TOKEN_BUCKET_DEPTH environment variable when set, or 500 otherwise; a
		// non-numeric value throws NumberFormatException.
		_bucketDepth = System.getenv("TOKEN_BUCKET_DEPTH") != null ? Long.parseLong(System.getenv("TOKEN_BUCKET_DEPTH")) : DEFAULT_TOKEN_BUCKET_DEPTH; 
		_token = _bucketDepth;
	}
}
