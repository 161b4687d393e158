/*
 * Contract a grid adapter meets so its items can be moved by position.
 */
package com.obrilix.properly.DynamicGrid;

public interface DynamicGridAdapterInterface {
    void reorderItems(int originalPosition, int newPosition);
    boolean canReorder(int position);
    int getColumnCount();
}
