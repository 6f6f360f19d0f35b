/*
 * A Runnable that never returns. On each pass it asks every connected domain for its instance
 * management policy and stores the policy's batchJob value in DomainStateManager, then pauses
 * before the next pass.
 */
package com.aries.view.cache;

import com.aries.view.Logger;
import com.aries.view.core.nio.DataServerException;
import com.aries.view.domain.DataServer;
import com.aries.view.service.DomainService;
import com.aries.view.service.DomainServiceImpl;
import com.aries.view.service.perf.CommandCallTimeout;
import com.aries.view.util.Sleeper;

import java.util.Map;

import org.springframework.web.context.WebApplicationContext;

public class DomainStateWorker implements Runnable {

  private DomainService domainService;
  private DomainStateManager domainStateManager = DomainStateManager.get();

  public DomainStateWorker(WebApplicationContext context) {
    this.domainService = context.getBean(DomainServiceImpl.class);
  }

  @Override
  public void run() {
    while (true) {
      for (DataServer domain : domainService.connectedList()) {
        try {
          // A DataServerException for one domain is logged and the other domains are still
          // queried. A reply without a batchJob entry throws on the boolean cast instead.
          Map<String, Object> result = domainService.getInstanceManagePolicy(domain.getSid(), new CommandCallTimeout());
          domainStateManager.putIsBatchJobDomain(domain.getSid(), (boolean) result.get("batchJob"));
        } catch (DataServerException e) {
          Logger.error(e);
        }
      }
      // The pause comes after a full pass over the domains, so each cycle takes the pause plus the
      // time the calls took.
      Sleeper.sleep(1000);
    }
  }
}
