/*
 * Catalog list filter states; cycle advances ALL to ALLOWED to DENIED, then wraps back to ALL.
 */
package com.valtelio.plugin.admin;

public enum CatalogListFilter {
    ALL,
    ALLOWED,
    DENIED;

    public static CatalogListFilter cycle(CatalogListFilter current) {
        return switch (current) {
            case ALL -> ALLOWED;
            case ALLOWED -> DENIED;
            case DENIED -> ALL;
        };
    }
}
