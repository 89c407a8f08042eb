// Stand-in for the Paper server API: only what Valtelio uses.
package io.papermc.paper.persistence;

/** Something whose persistent data can be read. */
public interface PersistentDataViewHolder {
    PersistentDataContainerView getPersistentDataContainer();
}
