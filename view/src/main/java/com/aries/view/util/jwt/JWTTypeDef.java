package com.aries.view.util.jwt;

import aries.annotaion.ClientDef;

/**
 * Kinds of token; JWTUtil itself never writes a type claim.
 */
@ClientDef
public enum  JWTTypeDef {
    
    /**
     * 임시접속 사용자 JWT 
     */
    OPEN_API,
    
    /**
     * 플러그인 전용 JWT (토큰이 필요한 페이지에서 전용으로 사용)
     */
    PLUGIN_API,

    /**
     * URL 공유용 JWT (공유용 JWT 생성 페이지에서 해당 페이지의 임시주소 생성시 사용)
     */
    SHARE_URL;
}
