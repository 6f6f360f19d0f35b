/*
 * Abstract base for connectors, combining an invoke hook with helpers that build guid strings and
 * per-class-loader class keys.
 */
package aries.runtime.tracer.impl;

import aries.base.config.ConfigCache;
import aries.runtime.tracer.ActiveObject;

abstract class LoupeonConnector {

    abstract void invoke(Object stmt, ActiveObject activeObject, int profileIndex);

    /**
     * Layout: hex seconds, then the domain id as 8 hex digits, then the txid in hex padded with
     * '_' to 17 characters, then the statement id as 8 hex digits. For example, txid 255 gives
     * "ff" preceded by 15 underscores.
     */
    String makeGuid(ActiveObject ao, int statementId) {
        StringBuilder sb = new StringBuilder();

        //  current time in seconds
        int now = (int) (System.currentTimeMillis() / 1000);

        sb.append(Integer.toHexString(now));

        sb.append(String.format("%08x", ConfigCache.getShort("domain_id")));

        //  transaction id, left-padded with '_'
        sb.append(String.format("%17s", Long.toString(ao.txid, 16)).replace(' ', '_'));

        sb.append(String.format("%08x", statementId));

        return sb.toString();
    }

    /**
     * Appends a 4-byte address as 8 hex digits, with negative bytes formatted by byte width (-1
     * gives "ff"), then at most 15 characters of login.
     */
    String appendGuid(String guid, ActiveObject ao) {

        //    becareful for size, max: ip:8, trailer:15
        StringBuilder sb = new StringBuilder(guid);
        if (ao.ipaddr != null && ao.ipaddr.length == 4) {
            for (byte b : ao.ipaddr) {
                sb.append(String.format("%02x", b));
            }
        }

        final String login = ao.login;
        if (login != null) {
            if (login.length() < 16) {
                sb.append(login);
            } else {
                sb.append(login, 0, 15);
            }
        }

        return sb.toString();
    }

    /**
     * Including the loader's string keeps same-named classes from different class loaders apart.
     */
    String makeKey(Object obj) {
        return obj.getClass().getName() + "(" + obj.getClass().getClassLoader() + ")";
    }
}
