/*
 * Builds incremental search services that page raw records from several domains through session
 * keys. createSession only registers a processor under a random key in a SearchSessionKeeper; each
 * later get(key) runs one step, which opens a data-server session for the current domain if
 * needed, fetches one batch, filters it with the acceptor and returns what it gathered. Domains
 * are visited one after another, and a per-session counter caps how many records are examined
 * across all of them.
 */
package com.aries.view.service;

import aries.util.Pair;

import com.aries.data.command.PartialResponseProcessor;
import com.aries.data.util.Predicate;
import com.aries.data.viewdata.PartialResponseBySession;
import com.aries.data.viewdata.TimeRangeAndOidSupportingSearchRequest;
import com.aries.view.concurrent.SearchSessionKeeper;
import com.aries.view.core.nio.DataServerException;
import com.aries.view.service.perf.CommandCallTimeout;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Random;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class GetRawRecordService {

    /**
     * Source of session keys, shared by every service built here.
     */
    private static final Random RANDOM = new SecureRandom();
    /**
     * Cap on records examined per session when no limit size is given.
     */
    private static final int DEFAULT_LIMIT_SIZE = 100000;

    public static <DataServerRawType, SearchFilter> IncrementalListSearchService<DataServerRawType, SearchFilter> create(
            IncrementalCommandCode code, Predicate<Pair<TimeRangeAndOidSupportingSearchRequest<SearchFilter>, DataServerRawType>> acceptor) {
        // One keeper per created service, so a key from one service is unknown to another.
        SearchSessionKeeper<LimitedList<DataServerRawType>, DataServerException> keeper = SearchSessionKeeper.create();
        return new IncrementalListSearchService<DataServerRawType, SearchFilter>() {
            @Override
            public String createSession(TimeRangeAndOidSupportingSearchRequest<SearchFilter> searchFilter) {
                return createSession(searchFilter, DEFAULT_LIMIT_SIZE);
            }

            @Override
            public String createSession(TimeRangeAndOidSupportingSearchRequest<SearchFilter> searchFilter, int limitSize) {
                // Domain order is taken from the key set of domainOidPairs once and stays fixed
                // for the session.
                List<Short> domains = new ArrayList<>(
                        searchFilter.timeRangeAndOidFilter.domainOidPairs.keySet()
                );
                LinkedList<DataServerRawType> collecting = new LinkedList<>();
                String key = GetRawRecordService.generateKey();
                // limited and count live for the whole session across process() calls, so the cap
                // covers the entire search, not one batch.
                AtomicBoolean limited = new AtomicBoolean(false);
                AtomicInteger count = new AtomicInteger(0);
                keeper.put(key, new PartialResponseProcessor<LimitedList<DataServerRawType>, DataServerException>() {
                    int domainIndex = 0;
                    String sessionKeyOrNull = null;

                    @Override
                    public PartialResponseBySession<LimitedList<DataServerRawType>> process() throws DataServerException {
                        // Once every domain is done or the cap was hit, each call returns hasNext
                        // false, progress 1.0 and whatever is left in collecting, normally empty
                        // because each step clears it, with limited telling whether the cap
                        // stopped the search.
                        boolean finished = domainIndex == domains.size();
                        if (finished || limited.get()) {
                            return new PartialResponseBySession<>(false, 1.0, new LimitedList<>(limited.get(), collecting));
                        }
                        short domain = domains.get(domainIndex);
                        boolean sessionCreated = sessionKeyOrNull != null;
                        if (!sessionCreated) {
                            // A data-server session is opened lazily per domain and reused until
                            // that domain reports no more data.
                            sessionKeyOrNull = callAndReceiveSessionKey(domain);
                        }
                        PartialResponseBySession<List<DataServerRawType>> response = ViewDataIOCommandCaller.call(domain,
                                code.level1,
                                code.level2Get,
                                sessionKeyOrNull,
                                new CommandCallTimeout());
                        // Progress counts finished domains plus the fraction of the current one,
                        // e.g. second of four domains at 0.5 gives (1 + 0.5) / 4 = 0.375.
                        double progress = (domainIndex + response.progress) / domains.size();
                        addPartialResponseToCollecting(response);
                        if (!response.hasNext) {
                            domainIndex++;
                            sessionKeyOrNull = null;
                        }
                        // Only this step's records are returned, then cleared; limited is reported
                        // false here even if the cap was just reached, and the next call reports
                        // it.
                        List<DataServerRawType> copy = new ArrayList<>(collecting);
                        collecting.clear();
                        return new PartialResponseBySession<>(true, progress, new LimitedList<>(false, copy));
                    }

                    // Every element drawn counts against limitSize whether or not the acceptor
                    // keeps it. When the count passes limitSize, limited is set and the loop stops
                    // without taking that element, e.g. limitSize 3 over 5 elements examines only
                    // the first 3.
                    private void addPartialResponseToCollecting(PartialResponseBySession<List<DataServerRawType>> response) {
                        ListIterator<DataServerRawType> iterator = response.partialData.listIterator();
                        while (iterator.hasNext() && !limited.get()) {
                            if (count.incrementAndGet() <= limitSize) {
                                DataServerRawType raw = iterator.next();
                                if (acceptor.evaluate(Pair.create(searchFilter, raw))) {
                                    collecting.add(raw);
                                }
                            } else {
                                limited.set(true);
                            }
                        }
                    }

                    // Sends the whole search request with the create sub-code and returns the
                    // session key the domain issues.
                    String callAndReceiveSessionKey(short domain) throws DataServerException {
                        return ViewDataIOCommandCaller.call(domain,
                                code.level1,
                                code.level2Create,
                                searchFilter,
                                new CommandCallTimeout());
                    }
                });
                return key;
            }

            @Override
            public PartialResponseBySession<LimitedList<DataServerRawType>> get(String sessionKey) throws DataServerException {
                // A key the keeper doesn't return raises DataServerException with code 0.
                PartialResponseProcessor<LimitedList<DataServerRawType>, DataServerException> processor = keeper.getOrNull(sessionKey);
                if (processor == null) {
                    throw new DataServerException((short) 0, "invalid service session key");
                }
                return processor.process();
            }
        };
    }

    private static String generateKey() {
        // Produces a decimal string; Long.MIN_VALUE keeps its minus sign because Math.abs cannot
        // negate it.
        return Long.toString(Math.abs(RANDOM.nextLong()));
    }
}
