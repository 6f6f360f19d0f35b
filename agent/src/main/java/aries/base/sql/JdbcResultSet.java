package aries.base.sql;

public final class JdbcResultSet {

	public LeakCheckObject leak;
	/**
	 * 開始時刻
	 */
	private long stime = System.currentTimeMillis();

	/**
	 * 終了時刻
	 */
	private long etime;

	/**
	 * log数
	 */
	private int count;

	/**
	 * トランザクション番号
	 */
	private long txid;

	/**
	 * Construct
	 * @param txid トランザクション番号
	 */
	public JdbcResultSet(long txid) {
		this.txid = txid;
	}

	/**
	 * log数を加算します
	 */
	public void inc() {
		++this.count;
	}

	/**
	 * log数を返します
	 * @return log数
	 */
	public int getCount() {
		return this.count;
	}

	/**
	 * 既に終了時刻が設定されている場合は終了時刻を更新しません
	 * はじめて呼び出される場合、その時点の時刻を変数etimeに保存します
	 * @return 開始時刻と終了時刻の差
	 */
	public int stop() {
		// An etime of 0 means not yet stopped. The first call fixes the end time, and later calls
		// return the same duration, cast to int milliseconds.
		if (this.etime == 0L) {
			this.etime = System.currentTimeMillis();
		}
		return (int) (this.etime - this.stime);
	}

	/**
	 * 終了時刻が未だ設定されていない場合、現在の時刻を設定しtrueを返すメソッド
	 * 既に終了時刻が設定済みの場合、何もせずfalseを返します
	 * 初回呼び出しの場合、現在の時刻を終了時刻に保持します
	 * @return 当メソッドにより終了時刻が設定された場合、trueを返します
	 */
	public boolean isNowStop() {
		// Same first-call rule as stop, but it reports whether this call set the end time.
		if (this.etime == 0L) {
			this.etime = System.currentTimeMillis();
			return true;
		}
		return false;
	}

	/**
	 * トランザクション番号を返します
	 * @return トランザクション番号
	 */
	public long getTxid() {
		return this.txid;
	}
}
