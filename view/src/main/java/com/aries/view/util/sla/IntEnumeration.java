package com.aries.view.util.sla;

public interface IntEnumeration extends aries.util.IntEnumeration
{
    /**
     *  return true/false, like java.util.Enumeration.hasMoreElements()
     */
    public boolean hasMoreInt();
    /**
     *  return int
     */
    public int nextInt();
}
