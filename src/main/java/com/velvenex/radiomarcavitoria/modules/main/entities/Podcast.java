/*
 * An immutable pair of a podcast's display name and the source handed to the player, which is a
 * remote MP3 address or, for a downloaded podcast, its file path.
 */
package com.velvenex.radiomarcavitoria.modules.main.entities;

/**
 * A podcast: its name and its MP3 URL, or the file path of a downloaded one.
 */
public class Podcast {

    private String name;
    private String MP3URL;

    public Podcast(String name, String MP3URL) {
        this.name = name;
        this.MP3URL = MP3URL;
    }

    public String getName() {
        return name;
    }

    public String getMP3URL() {
        return MP3URL;
    }
}
