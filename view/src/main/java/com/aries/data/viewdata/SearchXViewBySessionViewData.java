package com.aries.data.viewdata;

import java.io.Serializable;
import java.util.List;

public class SearchXViewBySessionViewData implements Serializable {
	public final List<TransactionViewData> transactions;
	public final boolean complete;
	public final long searchingTime;

	public SearchXViewBySessionViewData(List<TransactionViewData> transactions, boolean complete, long searchingTime) {
		this.transactions = transactions;
		this.complete = complete;
		this.searchingTime = searchingTime;
	}
}
