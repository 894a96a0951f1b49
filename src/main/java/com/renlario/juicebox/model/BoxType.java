/*
 * Lists the fixed set of box types as enum constants.
 */
package com.renlario.juicebox.model;

public enum BoxType {
    JUICE_BOX,
    JUICE_BOX_EU,
    JUICE_PLUG,
    CLIPPER_CREEK,
    AERO_VIRONMENT,
    JUICE_METER,
    EMULATOR,
    TESLA_BOX
}
