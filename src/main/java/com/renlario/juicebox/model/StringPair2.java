/*
 * Pairs two strings set once in the constructor; with no setters, they stay unchanged after
 * construction.
 */
package com.renlario.juicebox.model;

public class StringPair2 {
    private String first;
    private String second;

    public StringPair2(String first, String second) {
        this.first = first;
        this.second = second;
    }

    public String getSecond() {
        return second;
    }

    public String getFirst() {
        return first;
    }
}
