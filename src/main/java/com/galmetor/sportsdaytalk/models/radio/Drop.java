/*
 * Stores one audio drop, identified by its title, with its URL, author, length and filename, and
 * the full constructor fills every field through the setters.
 */
package com.galmetor.sportsdaytalk.models.radio;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class Drop extends RealmObject{

    /**
     * Title is the primary key, and equals below also compares titles only.
     */
    @PrimaryKey
    private String title;
    private String url;
    private int length;
    private String author;
    private String filename;

    public Drop() {}

    public Drop(String url, String author, int length, String title, String filename) {
        super();
        setUrl(url);
        setAuthor(author);
        setLength(length);
        setTitle(title);
        setFilename(filename);
    }

    @Override
    public boolean equals(Object o) {
        if (o == null)
            return false;

        // Two drops count as equal when their titles match, whatever their other fields hold.
        Drop d = (Drop) o;

        return d.getTitle().equals(getTitle());
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getAuthor() {
        // A literal "null" author string is shown as empty text.
        if (author.equals("null")) return "";
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public int getLength() {
        return length;
    }

    public void setLength(int length) {
        this.length = length;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }
}
