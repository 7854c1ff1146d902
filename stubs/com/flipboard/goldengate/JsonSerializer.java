// Stand-in for com.flipboard.goldengate.JsonSerializer (own JavaScript bridge library, not
// fetched): a(Object) writes a value as JSON, a(String, Class) reads one back.
package com.flipboard.goldengate;

public interface JsonSerializer {
    <T> String a(T obj);

    <T> T a(String json, Class<T> clazz);
}
