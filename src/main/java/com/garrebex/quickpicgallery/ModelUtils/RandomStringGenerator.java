/*
 * Produces strings of a fixed length, drawing each character uniformly at random from an alphabet.
 * By default the alphabet is uppercase letters and digits, and the random source is a
 * SecureRandom. generate refills one shared buffer on each call, so concurrent calls on one
 * instance write into the same array.
 */
package com.garrebex.quickpicgallery.ModelUtils;

import android.os.Build;

import java.security.SecureRandom;
import java.util.Objects;
import java.util.Random;

public class RandomStringGenerator {
    private static final String ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
    private final char[] buffer;
    private final char[] alphabet;
    private final Random random;

    public RandomStringGenerator(int length) {
        this(length, new SecureRandom());
    }

    public RandomStringGenerator(int length, Random random) {
        this(length, random, ALPHABET);
    }

    public RandomStringGenerator(int length, Random random, String alphabet) {
        // Length must be at least 1 and the alphabet at least two characters, else
        // IllegalArgumentException.
        if (length < 1) {
            throw new IllegalArgumentException();
        }
        if (alphabet.length() < 2) {
            throw new IllegalArgumentException();
        }

        // Below API 19 the supplied Random is ignored and a plain Random is used; from API 19 a
        // null Random throws NullPointerException.
        this.random = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? Objects.requireNonNull(random) : new Random();
        this.alphabet = alphabet.toCharArray();
        this.buffer = new char[length];
    }

    public String generate() {
        for (int i = 0; i < this.buffer.length; i++) {
            this.buffer[i] = this.alphabet[this.random.nextInt(this.alphabet.length)];
        }
        return new String(this.buffer);
    }
}
