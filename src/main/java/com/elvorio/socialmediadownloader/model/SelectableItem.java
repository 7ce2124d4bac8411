/*
 * A text label paired with a mutable selection flag that starts false; being Serializable, the
 * label and flag are written out together.
 */
package com.elvorio.socialmediadownloader.model;

import java.io.Serializable;

public class SelectableItem implements Serializable {
    String label;
    boolean selected;

    public SelectableItem(String label) {
        this.label = label;
        this.selected = false;
    }

    public String getLabel() {
        return this.label;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isSelected() {
        return this.selected;
    }
}
