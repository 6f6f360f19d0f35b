package com.aries.view.cache.xview;

import java.util.concurrent.LinkedBlockingQueue;

/** The X-View cache's queue of cache lists: unbounded, oldest first, safe to add to while searchers iterate. */
public class LinkedBlockingQueue2<E> extends LinkedBlockingQueue<E> {
	private static final long serialVersionUID = 1L;
}
