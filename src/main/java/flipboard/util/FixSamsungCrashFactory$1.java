package flipboard.util;

import android.view.View;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Carries out an android:onClick attribute for a view the factory created: calls the named public
 * method, taking the view, on the view's context (the activity).
 */
class FixSamsungCrashFactory$1 implements View.OnClickListener {
    final FixSamsungCrashFactory factory;
    final String methodName;
    private Method method;

    FixSamsungCrashFactory$1(FixSamsungCrashFactory factory, String methodName) {
        this.factory = factory;
        this.methodName = methodName;
    }

    @Override
    public void onClick(View v) {
        Object target = v.getContext();
        try {
            if (method == null) {
                method = target.getClass().getMethod(methodName, View.class);
            }
            method.invoke(target, v);
        } catch (NoSuchMethodException e) {
            throw new IllegalStateException("Could not find a method " + methodName + "(View) in " + target.getClass() + " for onClick", e);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException("Could not execute non-public method " + methodName + " for onClick", e);
        } catch (InvocationTargetException e) {
            throw new IllegalStateException("Could not execute method " + methodName + " for onClick", e);
        }
    }
}
