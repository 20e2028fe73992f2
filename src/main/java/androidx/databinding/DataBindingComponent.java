package androidx.databinding;

/**
 * The component interface that the data-binding compiler writes for an app, holding one getter
 * per class of binding adapters. The app declares no binding adapters, so it has no members; the
 * committed binding classes in the databinding package take it.
 */
public interface DataBindingComponent {
}
