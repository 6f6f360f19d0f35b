package com.aries.data.viewdata;

public enum SearchTransactionResultCode {
	SEARCHED_ALL,
	EXCEEDED_LIMIT
}
