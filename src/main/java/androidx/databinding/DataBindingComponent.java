package androidx.databinding;

/**
 * The component data binding generates for the application. No layout here uses instance binding
 * adapters, so it declares no getters; bindings only pass it along.
 */
public interface DataBindingComponent {
}
