package com.cydero.fontain.enums;

/**
 * Font weights; value is the usual numeric weight (400 normal, 700 bold).
 */
public enum Weight {
    BOOK(300), NORMAL(400), BOLD(700), FAT(900);

    public final int value;

    Weight(int value) {
        this.value = value;
    }
}
