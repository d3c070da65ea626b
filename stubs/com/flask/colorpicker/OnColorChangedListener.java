// Stand-in for the colorpicker library (no registry serves it): a small working replacement.
package com.flask.colorpicker;

/**
 * Told each colour the finger passes over while touching the picker.
 */
public interface OnColorChangedListener {
    void onColorChanged(int selectedColor);
}
