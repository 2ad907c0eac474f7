/*
 * Callback with a name that acts on a view and a board history element.
 */
package com.selmerex.smartsquares.util;

import android.view.View;

import com.selmerex.smartsquares.data.BoardHistoryElement;

public interface BoardRunnable {
 
public String getName();
public void run(View v, BoardHistoryElement boardHistoryElement);
}
