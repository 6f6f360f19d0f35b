package aries.util;

import java.util.LinkedList;

public class ObjectLinkedList<T> extends LinkedList<T> {

    private static final long serialVersionUID = 1L;
}
