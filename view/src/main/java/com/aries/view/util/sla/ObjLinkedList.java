/*
 * Append-only singly linked list, with add, getHead and clear synchronized on the instance.
 * Readers walk next links from the head without the lock. Because clear unlinks each entry and
 * nulls its value, a walk running during clear stops early.
 */
package com.aries.view.util.sla;

public final class ObjLinkedList
{
    public static final class Entry
    {
        public Object value = null;
        public Entry next = null;
        public Entry()
        { }
    }
    
    Entry head = null;
    
    Entry tail = null;
    
    public final synchronized void add(Object o)
    {
        Entry e = new Entry();
        e.value = o;
        
        if(head == null)
        {
            tail = e;
            head = e;
        }
        else
        {
            tail.next = e;
            tail = e;
        }
    }
    
    public final synchronized Entry getHead()
    {
        return head;
    }

    public final synchronized void clear()
    {
        Entry e = head;
        Entry k;
        while(e != null)
        {
            k = e;
            head = e = e.next;
            k.next = null;
            k.value = null;
        }
    }
}
