/*
 * Holds the tracked state of one connection in public mutable fields: the inner connection's hash,
 * a DB session id starting at -1, the thread keys using it, creation time, class name, DB name,
 * URL and a leak stack trace.
 */
package aries.base.sql;

import aries.util.IntSet;

/**
 * 保持用オブジェクト
 */
public class ConnectionObject {

	public boolean enabled = false;

	/**
	 * connectionのハッシュ値
	 */
	public int internalConnectionHash = 0;

	/**
	 * dbのセッションid
	 */
	public long dbSessionId = -1;

	/**
	 * ConnectionObjectを使用しているスレッドのキー
	 */
	public IntSet threadKeys = new IntSet(2,1.0f);

	/**
	 * 生成タイムスタンプ
	 */
	public long startTime = 0;

    /**
     * className
     */
    public String className = null;

	/**
	 * db名
	 */
	public String dbName = "";

	/**
	 * url
	 */
	public String url = "";

	/**
	 * リークトレースのスタックトレース
	 */
    public String stacktrace = null;

	public ConnectionObject() {
	}

    /**
     * Used by AbstractConnectionTrace.regist; only className is filled and the other fields keep
     * their defaults.
     */
    public ConnectionObject(String className) {
        this.className = className;
    }

	public ConnectionObject( boolean enabled, int internalConnectionHash, long startTime ) {
		this.enabled = enabled;
		this.internalConnectionHash = internalConnectionHash;
		this.startTime = startTime;
	}

} // ConnectionObject
