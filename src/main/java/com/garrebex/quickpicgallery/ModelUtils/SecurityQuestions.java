package com.garrebex.quickpicgallery.ModelUtils;

import com.garrebex.quickpicgallery.R;

import java.util.ArrayList;
import java.util.Arrays;

import model.CropOption;

/**
 * The fixed list of questions offered when the private folder's PIN is set or the question changed,
 * and the fixed list of crop ratios the crop screen offers.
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

    /**
     * "Free" first (the crop screen treats the first option as free-form), then fixed ratios.
     */
    public static ArrayList<CropOption> getCropOptions() {
        return new ArrayList<>(Arrays.asList(
                new CropOption("Free", R.drawable.crop_free, 0, 0),
                new CropOption("1:1", R.drawable.crop_1_1, 1, 1),
                new CropOption("4:3", R.drawable.crop_4_3, 4, 3),
                new CropOption("3:4", R.drawable.crop_3_4, 3, 4),
                new CropOption("16:9", R.drawable.crop_16_9, 16, 9),
                new CropOption("9:16", R.drawable.crop_9_16, 9, 16)));
    }
}
