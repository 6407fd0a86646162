/*
 * Stand-in for androidx.viewbinding (no registry here serves it): the one member that
 * the app's databinding classes call. Compiled with the main code.
 */
package androidx.viewbinding;

import android.view.View;

/** A class that binds a layout's views; its root is the layout's top view. */
public interface ViewBinding {
    View getRoot();
}
