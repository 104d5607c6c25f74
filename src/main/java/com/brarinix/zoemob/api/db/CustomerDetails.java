/*
 * Holds one customer record as a mutable bean, with plain getters and setters and no checks on the
 * values they store.
 */
package com.brarinix.zoemob.api.db;

public class CustomerDetails {

    /**
     * Stays -1 until setId is called.
     */
    private long id = -1;
    /**
     * Stays 0 until setType is called.
     */
    private int type = 0;
    /**
     * Each of these text fields is null until its setter is called.
     */
    private String name = null;
    private String code = null;
    private String description = null;
    private String label = null;
    private String shortName = null;
    private String longName = null;
    /**
     * A boxed Long, so it can stay null when no parent is set; id, by contrast, uses a -1 default.
     */
    private Long parentId = null;

    /**
     * The accessors are final, so a subclass can't override them.
     */
    public final long getId() {
        return id;
    }

    public final void setId(long id) {
        this.id = id;
    }

    public final int getType() {
        return type;
    }

    public final void setType(int type) {
        this.type = type;
    }

    public final String getName() {
        return name;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final String getCode() {
        return code;
    }

    public final void setCode(String code) {
        this.code = code;
    }

    public final String getDescription() {
        return description;
    }

    public final void setDescription(String description) {
        this.description = description;
    }

    public final String getLabel() {
        return label;
    }

    public final void setLabel(String label) {
        this.label = label;
    }

    public final String getLongName() {
        return longName;
    }

    public final void setLongName(String longName) {
        this.longName = longName;
    }

    public final String getShortName() {
        return shortName;
    }

    public final void setShortName(String shortName) {
        this.shortName = shortName;
    }

    public final Long getParentId() {
        return parentId;
    }

    public final void setParentId(Long parentId) {
        this.parentId = parentId;
    }
}
