package com.aries.view.export;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import aries.util.SimpleProperties;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.jupiter.api.Test;

class RDBExportConfigLoaderTest {
	@Test
	void readsTheCategoriesThatNameDomains() {
		SimpleProperties p = new SimpleProperties();
		p.setProperty("rdb_export_url", "jdbc:postgresql://127.0.0.1/aries");
		p.setProperty("rdb_export_password", "secret");
		p.setProperty("rdb_export_domain_metric_domain_ids", "1, 2,x");
		p.setProperty("rdb_export_transaction_domain_ids", "3");
		p.setProperty("rdb_export_transaction_batch", "true");
		p.setProperty("rdb_export_application_by_domain_metric_domain_ids", "1");
		p.setProperty("rdb_export_application_by_domain_metric_interval", "1hour,1day");
		RDBExportConfigLoader.INSTANCE.load(p);
		RDBExportConfig config = RDBExportConfigLoader.INSTANCE.getLoaded();

		assertEquals(new HashSet<>(Arrays.asList((short) 1, (short) 2)), config.getDomainMetric().getDomainIds());
		assertFalse(config.getDomainMetric().getBatch());
		assertTrue(config.getTransaction().getBatch());
		assertNull(config.getInstanceMetric());
		assertEquals(2, config.getApplicationByDomainMetric().getInterval().size());
		assertEquals(60, config.getBatchMinuteOffsetInDay());
		assertFalse(config.toString().contains("secret"));
	}

	@Test
	void isOffWithoutAnUrl() {
		SimpleProperties p = new SimpleProperties();
		p.setProperty("rdb_export_domain_metric_domain_ids", "1");
		RDBExportConfigLoader.INSTANCE.load(p);

		assertNull(RDBExportConfigLoader.INSTANCE.getLoaded());
	}
}
