/*
 * Holds one player's win, loss, resign and tie counts, game counts, score figures, name, one
 * picture URL and two timestamps, and is Serializable so it can be cached. Each getter and setter
 * only returns or stores its field, with no checks between fields, so any combination of counts
 * can be set.
 */
package com.renvifen.core.stats.v3;

import java.io.Serializable;
import java.util.Date;

/**
 * A player's game record, cached on the device with the time it was fetched.
 */
public class Stats implements Serializable {
    /**
     * Plain ints that read 0 until their setters are called.
     */
    private int wins;
    private int losses;
    private int resigns;
    private int ties;
    private int gamesPlayed;
    private int gamesCompleted;
    private int highestScore;
    private int lowestScore;
    /**
     * Held as an int, so whoever sets it must round or truncate a fractional average first.
     */
    private int averageScore;
    private String name;
    private String pictureUrlMedium;
    /**
     * Written only through setLastUpdated; no method in this class reads it back.
     */
    private Date lastUpdated;
    /**
     * Null until setLastFetched is called, which lets a reader tell a record that was never
     * stamped from one that was.
     */
    private Date lastFetched;

    /**
     * No serialVersionUID is declared, so the default is computed from the class's shape. Adding,
     * removing or retyping a field changes it, and copies serialized before the change then fail
     * to read back.
     */
    public int getWins() {
        return wins;
    }

    public void setWins(int wins) {
        this.wins = wins;
    }

    public int getLosses() {
        return losses;
    }

    public void setLosses(int losses) {
        this.losses = losses;
    }

    public int getResigns() {
        return resigns;
    }

    public void setResigns(int resigns) {
        this.resigns = resigns;
    }

    public int getTies() {
        return ties;
    }

    public void setTies(int ties) {
        this.ties = ties;
    }

    public int getGamesPlayed() {
        return gamesPlayed;
    }

    public void setGamesPlayed(int gamesPlayed) {
        this.gamesPlayed = gamesPlayed;
    }

    public int getGamesCompleted() {
        return gamesCompleted;
    }

    public void setGamesCompleted(int gamesCompleted) {
        this.gamesCompleted = gamesCompleted;
    }

    public int getHighestScore() {
        return highestScore;
    }

    public void setHighestScore(int highestScore) {
        this.highestScore = highestScore;
    }

    public int getLowestScore() {
        return lowestScore;
    }

    public void setLowestScore(int lowestScore) {
        this.lowestScore = lowestScore;
    }

    public int getAverageScore() {
        return averageScore;
    }

    public void setAverageScore(int averageScore) {
        this.averageScore = averageScore;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * The only picture URL stored; getPictureUrlLarge returns this same value.
     */
    public void setPictureUrlMedium(String pictureUrlMedium) {
        this.pictureUrlMedium = pictureUrlMedium;
    }

    /**
     * The largest picture the stats carry, which is the medium one.
     */
    public String getPictureUrlLarge() {
        return pictureUrlMedium;
    }

    public void setLastUpdated(Date lastUpdated) {
        this.lastUpdated = lastUpdated;
    }

    public Date getLastFetched() {
        return lastFetched;
    }

    public void setLastFetched(Date lastFetched) {
        this.lastFetched = lastFetched;
    }
}
