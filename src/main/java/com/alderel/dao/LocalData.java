/*
 * Plain mutable row holder: id starts at 0 and raw at null until the setters fill them, so an
 * unfilled row reads as id 0 with no text.
 */
package com.alderel.dao;

/**
 * One row of the localData table: its id and the raw text the page saved.
 */
public class LocalData {
    private int id = 0;
    private String raw = null;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getRaw() {
        return raw;
    }

    public void setRaw(String raw) {
        this.raw = raw;
    }
}
