package com.aries.view.concurrent;

import aries.util.Mark;
import aries.util.Pair;

import com.aries.data.command.PartialResponseProcessor;
import com.aries.data.viewdata.PartialResponseBySession;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps paged search sessions by key, so later requests can fetch the next part of a result. Each
 * stored processor is wrapped so that, after every call, it stores itself again with a fresh time
 * mark while more parts remain, and removes itself once the last part is returned. A background
 * job drops sessions whose mark is older than EXPIRE_DURATION.
 */
public class SearchSessionKeeper<T, E extends Exception> {
	
	public static <T, E extends Exception>SearchSessionKeeper<T, E> create(){
		return new SearchSessionKeeper<T, E>();
	}
	
	private static final int EXPIRE_DURATION = 16 * 1000;
	
	final ConcurrentHashMap<String, Pair<Mark, PartialResponseProcessor<T, E>>> map = new ConcurrentHashMap<String, Pair<Mark, PartialResponseProcessor<T, E>>>();
	
	private SearchSessionKeeper() {
		// Each keeper that is created registers its own repeating check under SESSION_CHECKER,
		// with a time break of 4 * 1000. The check removes entries whose mark duration exceeds 16
		// * 1000.
		ViewServerManagedExecutors.INSTANCE.scheduleInfiniteRepeatedJobWithTimeBreak(0, 4 * 1000, 
				ViewServerManagedExecutors.SESSION_CHECKER, () -> {
					for (Map.Entry<String, Pair<Mark, PartialResponseProcessor<T, E>>> e : map.entrySet()) {
						if(e.getValue().v1.getDuration() > EXPIRE_DURATION)
							map.remove(e.getKey());
					}
		});
	}
	
	public void put(final String key, final PartialResponseProcessor<T, E> processor){
		putToMap(key, new PartialResponseProcessor<T, E>() {
			@Override
			public PartialResponseBySession<T> process() throws E {
				// If process throws, the entry is neither refreshed nor removed, and it stays
				// until the checker expires it.
				PartialResponseBySession<T> res = processor.process();
				if(res.hasNext)
					putToMap(key, this);
				else map.remove(key);
				return res;
			}
		});
	}
	
	private void putToMap(String key, PartialResponseProcessor<T, E> processor){
		map.put(key, Pair.create(ViewServerElapsedTimeCalculator.INSTANCE.getCurrentMark(), processor));
	}
	
	public synchronized PartialResponseProcessor<T, E> getOrNull(String sessionKey){
		Pair<Mark, PartialResponseProcessor<T, E>> pairOrNull = map.get(sessionKey);
		return pairOrNull != null ? pairOrNull.v2 : null;
	}
}
