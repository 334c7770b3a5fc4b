/*
 * Lifecycle callbacks DialogStack calls as dialogs are pushed, covered, uncovered and removed.
 */
package com.melleria.sdk.overseaui.base;

public interface IDialog {
    void show();

    void dismiss();

    void display();

    void hide();
}
