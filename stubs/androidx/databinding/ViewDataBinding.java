package androidx.databinding;

import android.view.View;
import androidx.annotation.Nullable;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the data binding runtime's ViewDataBinding (the runtime is not served). A layout's
 * binding is written by hand, one class per layout (see DataBindingUtil): it finds its views in
 * its constructor and does in setVariable what the layout's expressions would do, watching
 * LiveData (VMState) values with {@link #observe}.
 */
public abstract class ViewDataBinding {
    private final View root;
    private LifecycleOwner lifecycleOwner;
    private final List<Runnable> unbinders = new ArrayList<>();

    protected ViewDataBinding(View root) {
        this.root = root;
    }

    public View getRoot() {
        return root;
    }

    @Nullable
    public LifecycleOwner getLifecycleOwner() {
        return lifecycleOwner;
    }

    /** Set it before the variables: their values are watched with this owner. */
    public void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner) {
        this.lifecycleOwner = lifecycleOwner;
    }

    /** Binds a variable by its BR id; false when this layout has no such variable. */
    public abstract boolean setVariable(int variableId, @Nullable Object value);

    /** Shows each value of data through the observer, with the lifecycle owner if one is set. */
    protected <T> void observe(LiveData<T> data, Observer<T> observer) {
        if (lifecycleOwner != null) {
            data.observe(lifecycleOwner, observer);
        } else {
            data.observeForever(observer);
        }
        unbinders.add(() -> data.removeObserver(observer));
    }

    /** Stops watching the bound values. */
    public void unbind() {
        for (Runnable r : unbinders) {
            r.run();
        }
        unbinders.clear();
    }
}
