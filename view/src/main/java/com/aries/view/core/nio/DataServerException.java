/*
 * Checked exception that carries the short domain id of the data server a failure relates to,
 * readable through getDomainId.
 */
package com.aries.view.core.nio;

public class DataServerException extends Exception{
    private short domainId;

    public DataServerException(short domainId,String msg){
        super(msg);
        this.domainId = domainId;
    }

    public short getDomainId(){
        return this.domainId;
    }
}
