package com.aries.view.util.jwt;

import aries.annotaion.ClientDef;

/**
 * JWTUtil.parseJWT only produces the first six values, one for each exception it catches.
 */
@ClientDef
public enum JWTStatusDef {
    /**
     * JWT 파라미터의 유효성 검사를 성공하였다.
     */
    SUCCESS,

    /**
     * JWT의 필수 파라미터가 존재하지 않았다.
     */
    NO_REQUIRED_VALUE,

    /**
     * JWT의 필드 값이 일치하지 않았다.
     */
    INVALID_VALUE,

    /**
     * JWT의 Signature를 확인할 수 없었다. (서명된 토큰이 아닌 경우 or 다른 서버에서 생성된 것인 경우)
     */
    UNCHECKED_SIGNATURE,

    /**
     * JWT가 만료되었다.
     */
    EXPIRED_TOKEN,

    /**
     * 해당 JWT가 올바른 형식이 아니다.
     */
    UNKNOWN_STRING,

    /**
     * 만료시간 내에 사용 가능한 최대 사용횟수가 모두 소진되었다.
     */
    DEPLETED_USING_TOKENS,
    
    /**
     * 적절하지 않은 JWT 종류의 사용
     */
    INVALID_TOKEN_TYPE,
    
    /**
     * JWT가 존재하지 않는 값이다.
     */
    NON_EXISTENT_TOKEN,
    
    /**
     * JWT와 동시에 받아야하는 다른 요구 파라미터가 부족하다.
     */
    REQUIRED_TOKEN_PARAMETER,
    
    /**
     * 다른 사용자가 동시에 접속한 경우 
     */
    DUPLICATE_USER_SESSION,
    
    /**
     * 요청한 사용자에게 허가되지 않은 기능
     */
    INVALID_GROUP_PERMISSION
}
