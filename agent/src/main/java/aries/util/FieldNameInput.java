package aries.util;

import java.lang.reflect.Field;

public interface FieldNameInput {

    void put(Field field) throws IllegalAccessException;
}
