/*
 * Rejects a repetitive service call. It first checks five conditions through
 * MergedRepetitiveCallRejectCondition, then answers the HTTP response as
 * repetitive_call_reject_type says. The result is true only when the conditions are satisfied and
 * the reject type is 1 or 2.
 */
package aries.runtime.tracer.impl;

import aries.base.HttpServletResponse;
import aries.base.config.ConfigCache;
import aries.runtime.tracer.ServiceContext;

import java.io.IOException;
import java.io.PrintWriter;

public class RepetitiveCallServiceRejector {
	static final int HTTP_REQUEST = 1;

	private RepetitiveCallServiceRejector() {}

	public static final ServiceRejector INSTANCE = new ServiceRejector() {
		@Override
		public boolean reject(ServiceContext serviceContext) throws Exception {
			// Short-circuit evaluation means the response is touched only when the conditions are
			// satisfied.
			return satisfyingRejectCondition(serviceContext)
					&& sendMessageOrRedirect(serviceContext.getResponse());
		}

		// reject type: 1 = send message, 2 = redirect, 3 = ignore
		private boolean sendMessageOrRedirect(HttpServletResponse response) throws IOException {
			switch (ConfigCache.getByte("repetitive_call_reject_type")) {
				case 1:
					// A missing or already committed response cannot take the message, yet the
					// call still counts as rejected.
					if (response == null || response.isCommitted()) {
						return true;
					}
					PrintWriter out = response.getWriter();
					out.println(ConfigCache.getValue("repetitive_call_reject_message"));
					return true;
				case 2:
					response.sendRedirect(ConfigCache.getValue("repetitive_call_reject_redirect_url"));
					return true;
				case 3:
					return false;
			}
			// A reject type other than 1, 2 or 3 also leaves the call alone.
			return false;
		}
	};

	static boolean satisfyingRejectCondition(ServiceContext serviceContext) {
		return MergedRepetitiveCallRejectCondition.isReject(serviceContext,
				RepetitiveCallRejectByEnableOption.INSTANCE,
				RepetitiveCallRejectByCheckOnlyZeroWmonId.INSTANCE,
				RepetitiveCallRejectByServiceType.INSTANCE,
				RepetitiveCallRejectByRedirectPage.INSTANCE,
				RepetitiveCallRejectByObserver.INSTANCE
		);
	}
}
