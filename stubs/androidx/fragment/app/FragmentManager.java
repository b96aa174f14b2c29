// Stand-in for androidx.fragment's FragmentManager, whose back method is not public. This app has
// no fragments and nothing makes a kind-1 BackHandler: this is only the form BackHandler compiles
// against.
package androidx.fragment.app;

public abstract class FragmentManager {
    public abstract void handleOnBackPressed();
}
