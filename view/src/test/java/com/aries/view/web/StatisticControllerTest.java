package com.aries.view.web;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;

import aries.lang.TABLE;
import com.aries.view.service.perf.DBSearchService;
import java.lang.reflect.Proxy;
import org.junit.jupiter.api.Test;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;

class StatisticControllerTest {
	/** The data server's metric summary search, finding no rows. */
	private final DBSearchService noRows = (DBSearchService) Proxy.newProxyInstance(DBSearchService.class.getClassLoader(),
			new Class<?>[] { DBSearchService.class }, (proxy, method, args) -> new TABLE(new String[] { "oid", "intervalStartTime" }));

	private final MockMvc mvc = MockMvcBuilders.standaloneSetup(new StatisticController(null, noRows, null)).build();

	private String call(MockHttpServletRequestBuilder request) throws Exception {
		return mvc.perform(request.param("format", "json").param("sid", "1000").param("startTimeInDay", "0").param("endTimeInDay", "86400000"))
				.andReturn().getResponse().getContentAsString();
	}

	@Test
	void thePeakTimeAndPeakDayOfAPeriodWithoutRowsAreEmpty() throws Exception {
		assertEquals("{}", call(get("/statistic/dailySystem/peaktime").param("peakTimeType", "service_count").param("date", "20240101")));
		assertEquals("{}", call(get("/statistic/monthlySystem/peakday").param("sdate", "20240101").param("edate", "20240131")));
	}
}
