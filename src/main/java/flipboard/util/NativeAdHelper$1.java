package flipboard.util;

import flipboard.model.Ad;

import java.util.List;

import rx.functions.Func1;

final class NativeAdHelper$1 implements Func1 {
	@Override
	public final Object call(Object object) {
		List list = (List)object;
		// Head of the sorted list; an empty list makes get(0) throw.
		return (Ad)list.get(0);
	}
}
