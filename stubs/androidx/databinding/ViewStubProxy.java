package androidx.databinding;

import android.view.ViewStub;
import androidx.annotation.Nullable;

/**
 * Stand-in for the data binding runtime's ViewStubProxy (the runtime is not served): a binding's
 * field for a ViewStub. getViewStub() is the stub until it is inflated, then null.
 */
public class ViewStubProxy {
    @Nullable
    private ViewStub viewStub;

    public ViewStubProxy(ViewStub viewStub) {
        this.viewStub = viewStub;
        viewStub.setOnInflateListener((stub, inflated) -> this.viewStub = null);
    }

    @Nullable
    public ViewStub getViewStub() {
        return viewStub;
    }
}
