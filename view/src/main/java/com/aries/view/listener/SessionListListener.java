package com.aries.view.listener;

import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionEvent;
import javax.servlet.http.HttpSessionListener;

/**
 * Keeps LoginUserStore, keyed by session id, in step with the container's session lifecycle.
 */
public class SessionListListener implements HttpSessionListener {

	// 세션 생성 시 로그인 사용자 없이 세션 ID만 등록
	@Override
	public void sessionCreated(HttpSessionEvent e) {
		HttpSession session = e.getSession();
		LoginUserStore.INSTANCE.put(session.getId(), null);
	}

	// 세션 종료 시 세션 ID 제거
	@Override
	public void sessionDestroyed(HttpSessionEvent e) {
		HttpSession session = e.getSession();
		LoginUserStore.INSTANCE.remove(session.getId());
	}

}
