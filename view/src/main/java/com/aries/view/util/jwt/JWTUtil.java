package com.aries.view.util.jwt;

import com.aries.view.util.Password;

import io.jsonwebtoken.Claims;
import io.jsonwebtoken.ExpiredJwtException;
import io.jsonwebtoken.IncorrectClaimException;
import io.jsonwebtoken.JwtBuilder;
import io.jsonwebtoken.Jwts;
import io.jsonwebtoken.MalformedJwtException;
import io.jsonwebtoken.MissingClaimException;
import io.jsonwebtoken.SignatureAlgorithm;
import io.jsonwebtoken.SignatureException;

import java.security.Key;
import java.sql.Date;
import java.util.Map;

public class JWTUtil {
    /**
     * The key is created once when the class loads and is shared by every create and parse call,
     * so tokens verify only against this same key.
     */
    private static final Key signingKey = Password.generateSecretKey();

    private static JwtBuilder createJWTBuilder(String id, String issuer, String subject, long ttlMillis) {
        // The JWT signature algorithm we will be using to sign the token
        SignatureAlgorithm signatureAlgorithm = SignatureAlgorithm.HS256;

        long nowMillis = System.currentTimeMillis();
        Date now = new Date(nowMillis);

        // Let's set the JWT Claims
        JwtBuilder builder = Jwts.builder().setId(id).setIssuedAt(now).setSubject(subject).setIssuer(issuer).signWith(signatureAlgorithm, signingKey);

        // A ttl of zero is allowed and sets the expiration equal to the issue time; a negative ttl
        // throws before any token is built.
        if (ttlMillis >= 0) {
            long expMillis = nowMillis + ttlMillis;
            Date exp = new Date(expMillis);
            builder.setExpiration(exp);
        } else {
            throw new RuntimeException("The expiration time can not be set to a negative value.");
        }

        return builder;
    }

    // Constructs a JWT
    public static String createJWT(String id, String issuer, String subject, long ttlMillis) {
        // Builds the JWT and serializes it to a compact, URL-safe string
        return createJWTBuilder(id, issuer, subject, ttlMillis).compact();
    }

    public static String createJWT(String id, String issuer, String subject, long ttlMillis, Map<String, Object> custom) {
        // Builds the JWT and serializes it to a compact, URL-safe string

        JwtBuilder builder = createJWTBuilder(id, issuer, subject, ttlMillis);
        // Custom claims are added after the standard ones, so a custom key such as sub or exp
        // replaces the value set above.
        if (custom != null) {
            builder.addClaims(custom);
        }
        return builder.compact();
    }

    // Validates and reads the JWT
    public static JWTClaims parseJWT(String jwt) {

        // This line will throw an exception if it is not a signed JWS (as expected)
        try {
            // The parser checks the signature and expiration here, and throws before the body is
            // returned.
            Claims claims = Jwts.parser().setSigningKey(signingKey).parseClaimsJws(jwt).getBody();
            return new JWTClaims(JWTStatusDef.SUCCESS, claims);
        } catch (MissingClaimException e) {
            return new JWTClaims(JWTStatusDef.NO_REQUIRED_VALUE, null);
        } catch (IncorrectClaimException e) {
            return new JWTClaims(JWTStatusDef.INVALID_VALUE, null);
        } catch (SignatureException e) {
            return new JWTClaims(JWTStatusDef.UNCHECKED_SIGNATURE, null);
        } catch (ExpiredJwtException e) {
            return new JWTClaims(JWTStatusDef.EXPIRED_TOKEN, null);
        } catch (MalformedJwtException e) {
            return new JWTClaims(JWTStatusDef.UNKNOWN_STRING, null);
        } catch (Exception e) {
            // Any other failure, including null input, returns null instead of a status, so
            // callers must check for null.
            System.out.println(e.toString());
            return null;
        }
    }
}
