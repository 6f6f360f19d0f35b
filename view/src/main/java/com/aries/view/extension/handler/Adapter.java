package com.aries.view.extension.handler;

import com.aries.view.extension.data.Model;

/** An extension called with the data or events the view server receives. */
public interface Adapter {
	void on(Model[] models);
}
