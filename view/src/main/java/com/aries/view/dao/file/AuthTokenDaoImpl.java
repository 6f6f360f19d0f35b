/*
 * Keeps auth tokens in a domain 0 property store, each under a short key derived from its signed
 * JWT. createToken builds the JWT, shortens it to that key and writes one serialized TMAP record.
 * The other methods fetch the record by the key and decode it with TypeUtil.next, then either read
 * fields or write the whole record back. Only getRealToken returns the full JWT; the listing
 * leaves it out.
 */
package com.aries.view.dao.file;

import aries.lang.INT;
import aries.lang.LONG;
import aries.lang.LONG_STRING;
import aries.lang.TMAP;
import aries.lang.TypeUtil;

import com.aries.data.db.PropertyDB;
import com.aries.view.dao.AuthTokenDao;
import com.aries.view.db.DomainScopePropertyDB;
import com.aries.view.util.URLShortener;
import com.aries.view.util.jwt.JWTTypeDef;
import com.aries.view.util.jwt.JWTUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Repository;

@Repository
public class AuthTokenDaoImpl implements AuthTokenDao {

    /**
     * One static store shared by every instance of this repository, opened for domain 0 under the
     * mng_auth_tokens name.
     */
    private static final PropertyDB pdb = DomainScopePropertyDB.getInstance((short)0,"mng_auth_tokens");
    private static final String FIELD_TYPE = "type";
    public static final String FIELD_KEY = "key";
    private static final String FIELD_TOKEN = "token";
    /**
     * Author, expiration date, group and url are not written as record fields by this class.
     */
    public static final String FIELD_AUTHOR = "author";
    public static final String FIELD_EXPIRATIONDATE = "expirationDate";
    public static final String FIELD_CREATEDDATE = "createdDate";
    public static final String FIELD_REMAINCOUNT = "remainCount";
    public static final String FIELD_LIMITCOUNT = "limitCount";
    private static final String FIELD_MEMO = "memo";
    public static final String FIELD_GROUP = "group";
    public static final String FIELD_URL = "url";

    @Override
    public String createToken(JWTTypeDef typeDef, String author, long expirationDate, long createdDate,int limitCount, String memo, String group, String url) {

        // Group and url go into the JWT's custom claims rather than the stored record, so only
        // decoding the token recovers them.
        Map<String,Object> custom = new HashMap<>();
        custom.put(FIELD_GROUP,group);
        custom.put(FIELD_URL,url);
        String token = JWTUtil.createJWT(typeDef.name(),author,"",expirationDate,custom);

        // The shortened form of the token text, made with 10 and an empty string as the
        // shortener's arguments, is the key callers get back and every other method looks records
        // up by.
        URLShortener us = new URLShortener(10,"");
        String key = us.shortenURL(token);

        TMAP map = new TMAP();
        map.put(FIELD_TYPE,new LONG_STRING(typeDef.name()));
        map.put(FIELD_KEY,new LONG_STRING(key));
        map.put(FIELD_TOKEN,new LONG_STRING(token));
        map.put(FIELD_CREATEDDATE,new LONG(createdDate));
        // Remaining and limit counts start equal, and only the remaining count is changed later,
        // through updateTokenRemainCount.
        map.put(FIELD_REMAINCOUNT,new INT(limitCount));
        map.put(FIELD_LIMITCOUNT,new INT(limitCount));
        map.put(FIELD_MEMO,new LONG_STRING(memo));
        // The whole record is stored as TMAP bytes and decoded later with TypeUtil.next from
        // offset 0.
        pdb.put(key,map.toBytes());

        return key;
    }

    @Override
    public void removeToken(String authKey) {
        pdb.remove(authKey);
    }

    @Override
    public List<Map<String, Object>> getTokenList() {
        // Builds one plain map per stored record, unwrapping LONG_STRING, LONG and INT to String,
        // long and int. The token field is not copied, so listings never carry the JWT.
        List<Map<String,Object>> result = new ArrayList<>();
        Map<String,byte[]> list = pdb.getAll();
        for(String s:list.keySet()){
            byte[] bytes = list.get(s);
            // Each record must decode to a TMAP holding all six fields read below; a missing field
            // or a different type fails on the cast or unwrap.
            TMAP map = (TMAP) TypeUtil.next(bytes,0);
            Map<String,Object> m = new HashMap<>();
            m.put(FIELD_TYPE,((LONG_STRING)map.get(FIELD_TYPE)).value);
            m.put(FIELD_KEY,((LONG_STRING)map.get(FIELD_KEY)).value);
            m.put(FIELD_CREATEDDATE,(long)((LONG)map.get(FIELD_CREATEDDATE)).value);
            m.put(FIELD_REMAINCOUNT,(int)((INT)map.get(FIELD_REMAINCOUNT)).value);
            m.put(FIELD_LIMITCOUNT,(int)((INT)map.get(FIELD_LIMITCOUNT)).value);
            m.put(FIELD_MEMO,((LONG_STRING)map.get(FIELD_MEMO)).value);
            result.add(m);
        }

        return result;
    }

    @Override
    public String getRealToken(String key) {
        // Returns null when no record exists for the key, otherwise the full JWT stored at
        // creation.
        byte[] bytes = pdb.get(key);
        if(bytes!=null){
            TMAP map = (TMAP) TypeUtil.next(bytes,0);
            return ((LONG_STRING)map.get(FIELD_TOKEN)).value;
        }
        return null;
    }

    @Override
    public void updateTokenRemainCount(String key, int remainCount) {
        // Read-modify-write: decode the record, replace one field and store the whole record
        // again. An unknown key is ignored without error.
        byte[] bytes = pdb.get(key);
        if(bytes!=null){
            TMAP map = (TMAP) TypeUtil.next(bytes,0);
            map.put(FIELD_REMAINCOUNT,new INT(remainCount));
            pdb.put(key,map.toBytes());
        }
    }

    @Override
    public void updateTokenMemo(String key, String memo) {
        // Same read-modify-write as updateTokenRemainCount, replacing only the memo.
        byte[] bytes = pdb.get(key);
        if(bytes!=null){
            TMAP map = (TMAP) TypeUtil.next(bytes,0);
            map.put(FIELD_MEMO,new LONG_STRING(memo));
            pdb.put(key,map.toBytes());
        }
    }
}
