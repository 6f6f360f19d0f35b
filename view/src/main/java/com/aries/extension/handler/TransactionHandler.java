package com.aries.extension.handler;

import com.aries.extension.data.TransactionData;

/** An extension that receives the transactions collected in the last seconds. */
public interface TransactionHandler {
	void on(TransactionData[] transactions);
}
