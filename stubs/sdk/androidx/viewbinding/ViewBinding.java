// Stand-in for androidx.databinding:viewbinding (the Android Gradle plugin's library, which no
// registry here serves): the interface that generated view bindings implement.
package androidx.viewbinding;

import android.view.View;

public interface ViewBinding {
    View getRoot();
}
