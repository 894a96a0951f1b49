/*
 * Two request kinds; toString yields the lowercase label that the presenter sends in the feedback
 * type field.
 */
package com.renlario.juicebox.feedback;

import java.io.Serializable;

public enum FeedbackType implements Serializable {
    FEEDBACK("feedback"),
    PROBLEM("problem");

    private String label;

    FeedbackType(String label) {
        this.label = label;
    }

    @Override
    public String toString() {
        return label;
    }
}
