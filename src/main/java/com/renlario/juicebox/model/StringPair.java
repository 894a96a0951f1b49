/*
 * Immutable holder for two strings, first and second, set once at construction.
 */
package com.renlario.juicebox.model;

public class StringPair {
  public final String first;
  public final String second;

  public StringPair(String first, String second) {
    this.first = first;
    this.second = second;
  }
}
