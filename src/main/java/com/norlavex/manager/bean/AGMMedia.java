package com.norlavex.manager.bean;

/**
 * One image row of the media store (AGMContentObserver).
 */
public class AGMMedia {
    // The file path; "" until set, so getData never returns null.
    private String data = "";
    private String displayName;
    private long id;
    private long dateAdded;
    private String mimeType;

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setDateAdded(long dateAdded) {
        this.dateAdded = dateAdded;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }
}
