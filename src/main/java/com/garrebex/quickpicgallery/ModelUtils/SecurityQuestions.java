package com.garrebex.quickpicgallery.ModelUtils;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The fixed list of questions offered when the private folder's PIN is set or the question changed.
 */
public class SecurityQuestions {
    public static ArrayList<String> getQuestions() {
        return new ArrayList<>(Arrays.asList(
                "What is your favourite colour?",
                "What was the name of your first pet?",
                "In which city were you born?",
                "What is your mother's maiden name?",
                "What was the name of your first school?"));
    }
}
