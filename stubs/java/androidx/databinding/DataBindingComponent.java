/*
 * Stand-in for the data binding runtime (androidx.databinding:databinding-runtime), which no registry serves.
 * The real build generates this interface per app with a getter for each instance binding adapter; this app's
 * bindings call only static adapters, so it has no members.
 */
package androidx.databinding;

public interface DataBindingComponent {
}
