// Stand-in for the colorpicker library (no registry serves it): a small working replacement.
package com.flask.colorpicker;

/**
 * Told the colour a touch on the picker ended on.
 */
public interface OnColorSelectedListener {
    void onColorSelected(int selectedColor);
}
