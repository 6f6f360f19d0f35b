package com.aries.view.core.nio;

import aries.net.CommandResponse;

/**
 * D-server로 정보를 요청하기 위한 CommandRequest를 DataServerCommandCaller를 이용하여 전송요청하면 요청내용과 Future로
 * 구성된 DataServerCommandResponseFuture를 반환한다. ViewServer API buyer
 * 서버는 CommandResponse를 얻기 위해 DataServerCommandResponseFuture.get을 호출한다.
 */
public interface DataServerCommandResponseFuture {
    /**
     * Aries 서버로 보낸 요청과 관련된 CommandResponse를 기다려서 얻는다. 만약 유효시간이 지나도록 CommandResponse가
     * 도착하지 않으면 에러를 던진다.
     * 
     * @return CommandResponse
     * @throws DataServerException timeout이 되었거나 Aries 서버가 접속해 있지 않은 경우
     */
    public CommandResponse get() throws DataServerException;
}
