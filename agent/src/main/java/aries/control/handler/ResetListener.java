/*
 * Single-method callback that receives one property key string.
 */
package aries.control.handler;

public interface ResetListener {

    void accept(String propertyKey) ;

}
