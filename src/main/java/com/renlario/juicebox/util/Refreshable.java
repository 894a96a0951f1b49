/*
 * Declares one refresh callback for implementers to provide.
 */
package com.renlario.juicebox.util;

public interface Refreshable
{
    public void refresh();
}
