package aries.base.sql;

import aries.util.IntKeyHashtable;

/**
 * Records whether the current unit of work ended with an explicit commit, and keeps the last SQL
 * and bind values for reporting.
 */
public class CommitChecker {

	private boolean explicitCommitted = true; // 明示的にcommitされているフラグtrue=commited

	private String sql = null; // 最後に記録したSQL

	private IntKeyHashtable var = null; // PreparedStatementなどのバインド変数

    /**
     * コンストラクタ
     *
     * @param explicitCommitted boolean
     */
    public CommitChecker(boolean explicitCommitted) {
        this.explicitCommitted = explicitCommitted;
    }

	/**
	 * コミットチェッカーを使い始めたときに呼び出すメソッド
	 */
	public void begin() {
		explicitCommitted = false;
	}

	/**
	 * コミットチェッカーを使い始めたときに呼び出すメソッド
	 * @param sql 発行したSQL
	 */
	public void begin( String sql ) {
		explicitCommitted = false;
		this.sql = sql;
	}

	/**
	 * コミットチェッカーを使い始めたときに呼び出すメソッド
	 * @param sql 発行したSQL
	 * @param var SQLのバインド変数
	 */
	public void begin( String sql, IntKeyHashtable var ) {
		explicitCommitted = false;
		this.sql = sql;
		this.var = var;
	}

	/**
	 * コミットチェッカーが使われなくなったときに呼び出すメソッド
	 */
	public void end() {
		// Restores the committed state and drops the SQL and bind values, so a reused checker
		// starts clean.
		explicitCommitted = true;
		this.sql = null;
		this.var = null;
	}

	/**
	 * 明示的なコミットがされたかのフラグをチェック
	 * @return true=明示的なコミットあり
	 */
	public boolean isCommitted() {
		return explicitCommitted;
	}

	/**
	 * 最後に記録したSQLを保持します
	 * @param sql SQL
	 */
	public void setSql( String sql ) {
		this.sql = sql;
	}

	/**
	 * 最後に記録したSQLを保持します
	 * @param sql SQL
	 * @param var SQLのバインド変数
	 */
	public void setSql( String sql, IntKeyHashtable var ) {
		this.sql = sql;
		this.var = var;
	}


	/**
	 * 明示的なコミット確認に利用したSQLを返します
	 * @return 最後に記録されたSQL
	 */
	public String getSql() {

		// Returns "" when no SQL is recorded. Otherwise the result looks like sql:[UPDATE t SET
		// a=?],var:[...], and the var part is left out when the bind values are null or empty.
		return ( sql == null ) ? "" :
			"sql:[" + sql + "]" +			// sql
			( ( var == null ) || ( var.isEmpty() ) ? ""	:	// var値が無い場合はなにも出さない
				",var:[" + var.toString() + "]" ); // var

	}
}
