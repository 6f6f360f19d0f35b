/*
 * Pairs a JWT parse status with its claims and copies their id, issuer, subject and expiration
 * into final fields. JWTUtil.parseJWT passes null claims for each failure status, which leaves
 * every field null, so check status first.
 */
package com.aries.view.util.jwt;

import io.jsonwebtoken.Claims;

import java.util.Date;

public class JWTClaims {

    public final JWTStatusDef status;
    public final Claims claims;

    public final String id;
    public final String issuer;
    public final String subject;
    public final Date expiration;

    JWTClaims(JWTStatusDef status, Claims claims) {
        this.status = status;
        this.claims = claims;
        if (claims != null) {
            id = claims.getId();
            issuer = claims.getIssuer();
            subject = claims.getSubject();
            expiration = claims.getExpiration();
        } else {
            id = null;
            issuer = null;
            subject = null;
            expiration = null;
        }
    }
}
