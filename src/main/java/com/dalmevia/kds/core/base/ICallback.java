/*
 * One-value callback: the consent flows hand their boolean answer back through it.
 */
package com.dalmevia.kds.core.base;

public interface ICallback<T> {

    void callback(T result);
}
