package com.aries.data.viewdata;

import java.io.Serializable;
import java.util.List;

public class SearchTransactions implements Serializable {
	public final SearchTransactionResultCode resultCode;
	public final List<TransactionViewData> transactions;

	public SearchTransactions(SearchTransactionResultCode resultCode, List<TransactionViewData> transactions) {
		this.resultCode = resultCode;
		this.transactions = transactions;
	}
}
