/*
 * Provider whose get result depends on kind: 0 returns the stored target, which the ViewGroup
 * constructor sets to the group's overlay; 1 wraps the nested provider's target in a
 * CachingProvider; 2 returns a holder's value after a non-null check; any other kind, such as 3
 * from of, returns target.
 */
package unnamed;

import android.view.ViewGroup;

import androidx.annotation.RequiresApi;

@RequiresApi(18)
public final class ViewOverlayProvider implements Supplier2, Provider
{
	public static ViewOverlayProvider of(Object instance)
	{
		if(instance == null) {
			// A null instance is reported and null is returned instead of a provider.
			Preconditions2.reportNull("instance cannot be null");
			return null;
		}
		ViewOverlayProvider result = new ViewOverlayProvider(instance, 3);
		return result;
	}

	public final int kind;
	public final Object target;
	public Object get()
	{
		switch (kind) {
		case 0:
			return target;
		case 1:
			Provider2 provider2 = (Provider2)((ViewOverlayProvider)target).target;
			return new CachingProvider(provider2);
		case 2:
			ProvidedValue instance = (ProvidedValue)((Holder)target).value;
			Preconditions3.checkNotNull(instance);
			return instance;
		}
		return target;
	}

	public ViewOverlayProvider(ViewGroup viewgroup)  {
		kind = 0;
		target = viewgroup.getOverlay();
	}

	public ViewOverlayProvider(Object target, int kind)  {
		this.kind = kind;
		this.target = target;
	}

}
