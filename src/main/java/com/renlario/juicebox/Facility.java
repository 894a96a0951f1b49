/*
 * Lists the seven facility values that views report and listeners receive.
 */
package com.renlario.juicebox;

public enum Facility
{
    STATUS_BRIEF,
    STATUS_DETAILED,
    CONTROL,
    HISTORY,
    REWARDS,
    GRID,
    NEWS;
}
