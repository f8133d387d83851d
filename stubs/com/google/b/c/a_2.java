/* Stand-in for the shrunk JSON library's type token: new a_2<X>() {}.getType() is X, for Gson. */
package com.google.b.c;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public abstract class a_2<T> {
    public Type getType() {
        return ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
    }
}
