/*
 * Contract that filter panels implement to react to being shown or hidden.
 */
package com.rentafen.android.haozu.view.filterview;

public interface FilterViewBaseAction {
    public void show();

    public void hide();
}
