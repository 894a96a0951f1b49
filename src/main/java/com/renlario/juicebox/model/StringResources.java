/*
 * Groups a few named int constants in a final class with no other members; each is a fixed
 * literal, so editing one changes every reader.
 */
package com.renlario.juicebox.model;

public final class StringResources {

    public static final int add_box_digits_text = 2131689472;
    public static final int chargers_found = 2131689473;

    public static final int set_pass_enter_at_least_more = 2131689477;
    public static final int imperial_length_unit = 2131689474;
    public static final int metric_length_unit = 2131689475;
}
