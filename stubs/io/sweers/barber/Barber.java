// Stand-in for Barber (io.sweers.barber:barber), which Maven Central does not serve. Like the real
// library it finds the generated X$$Barbershop class of a target (or of its nearest superclass that
// has one) by reflection and lets it apply the styled attributes.
package io.sweers.barber;

import android.util.AttributeSet;

import java.util.LinkedHashMap;
import java.util.Map;

public class Barber {
    static final Map<Class<?>, IBarbershop<Object>> BARBERSHOPS = new LinkedHashMap<>();

    static final IBarbershop<Object> NO_OP = new IBarbershop<Object>() {
        @Override
        public void style(Object target, AttributeSet set, int[] attrs, int defStyleAttr, int defStyleRes) {
        }
    };

    public static void style(Object target, AttributeSet attrs, int[] styleable) {
        style(target, attrs, styleable, 0, 0);
    }

    public static void style(Object target, AttributeSet attrs, int[] styleable, int defStyleAttr) {
        style(target, attrs, styleable, defStyleAttr, 0);
    }

    public static void style(Object target, AttributeSet attrs, int[] styleable, int defStyleAttr, int defStyleRes) {
        findBarbershopForClass(target.getClass()).style(target, attrs, styleable, defStyleAttr, defStyleRes);
    }

    /**
     * Looks up "Name$$Barbershop" for the class, walking up to its superclasses; framework
     * classes end the search with a barbershop that does nothing.
     */
    @SuppressWarnings("unchecked")
    private static synchronized IBarbershop<Object> findBarbershopForClass(Class<?> cls) {
        IBarbershop<Object> barbershop = BARBERSHOPS.get(cls);
        if (barbershop != null) {
            return barbershop;
        }
        String name = cls.getName();
        if (name.startsWith("android.") || name.startsWith("java.")) {
            return NO_OP;
        }
        try {
            Class<?> barbershopClass = Class.forName(name + "$$Barbershop", true, cls.getClassLoader());
            barbershop = (IBarbershop<Object>) barbershopClass.newInstance();
        } catch (ClassNotFoundException e) {
            barbershop = findBarbershopForClass(cls.getSuperclass());
        } catch (InstantiationException | IllegalAccessException e) {
            throw new RuntimeException("Unable to create barbershop for " + name, e);
        }
        BARBERSHOPS.put(cls, barbershop);
        return barbershop;
    }

    public interface IBarbershop<T> {
        void style(T target, AttributeSet set, int[] attrs, int defStyleAttr, int defStyleRes);
    }
}
