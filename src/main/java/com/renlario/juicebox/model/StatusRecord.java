/*
 * Plain mutable holder for one status entry's name, value, label, priority and enabled flag.
 */
package com.renlario.juicebox.model;

public class StatusRecord {
    public String name;
    public String value;
    public boolean enabled;
    public int priority;
    public String label;
}
