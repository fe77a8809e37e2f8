/*
 * Holds one farm catalog entry, with its display strings, an order value, a grid position and a
 * stage, and ranks entries by that order value alone.
 */
package com.elverix.gluon.common.service.farmgame.item;

public final class FarmItem implements Comparable {

    public int sortOrder = 0;

    public String category = "";

    public String subCategory = "";

    public String id;

    public String name;

    public String description;

    public String iconUrl;

    public String imageUrl;

    private String createdAt;

    private String updatedAt;

    public int rowIndex;

    public int columnIndex;

    public int stage;

    @Override
    public int compareTo(Object RHS) {
        FarmItem RHSItem = (FarmItem) RHS;
        // Subtracting the orders puts lower values first, e.g. orders 2 and 5 give -3.
        return sortOrder - RHSItem.sortOrder;
    }

    /**
     * created and updated go into private fields, and subType is stored as subCategory.
     */
    public FarmItem(int order, String id, String name, String created, String updated, String icon,
            String category, String subType, String description, String imageUrl) {
        sortOrder = order;
        this.id = id;
        this.name = name;
        createdAt = created;
        updatedAt = updated;
        iconUrl = icon;
        this.category = category;
        this.subCategory = subType;
        this.description = description;
        this.imageUrl = imageUrl;
    }
}
