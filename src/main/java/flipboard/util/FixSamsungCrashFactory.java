/*
 * Layout inflater factory that builds FLTextView, TextView, FLButton and Button itself, and
 * returns null for every other tag so the inflater creates those normally. For a built view it
 * applies only a fixed set of layout attributes by hand. These are visibility, the
 * FLStaticTextView styleable values (gravity, text size, text, color, font, padding), id,
 * background, parent layout params and onClick. An onClick is wired through a reflective listener
 * that calls the named method on the view's context.
 */
package flipboard.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import flipboard.app.R;
import flipboard.gui.FLButton;
import flipboard.gui.FLTextView;
import flipboard.service.FlipboardManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class FixSamsungCrashFactory implements LayoutInflater.Factory2
{
    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        // This variant has no parent, so the view created through it gets no layout params from
        // the attributes.
        return this.onCreateView(null, name, context, attrs);
    }

    @Override
    public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
        View view = null;
        FLTextView flTextView = null;
        TextView textView = null;
        // At most one of textView and button is set; every attribute branch below checks button
        // first, then textView.
        Button button = null;
        // Inflate text views and buttons directly instead of through the default inflater.
        if (name.equals(FLTextView.class.getName())) {
            flTextView = new FLTextView(context);
            textView = flTextView;
            view = flTextView;
        } else if (name.equals(TextView.class.getSimpleName())) {
            textView = new TextView(context);
            view = textView;
        } else if (name.equals(FLButton.class.getName())) {
            button = new FLButton(context);
            view = button;
        } else if (name.equals(Button.class.getSimpleName())) {
            button = new Button(context);
            view = button;
        }

        if (view != null) {
            // check visibility
            for (int i = 0; i < attrs.getAttributeCount(); ++i) {
                if (attrs.getAttributeName(i).equals("visibility")) {
                    int vis= attrs.getAttributeIntValue(i, 0);
                    // XML enum values: 0 visible, 1 invisible, 2 gone
                    if (vis == 1) {
                        view.setVisibility(View.INVISIBLE);
                    } else if (vis == 2) {
                        view.setVisibility(View.GONE);
                    }
                    break;
                }
            }

            // A textSize of 0 means no size was given; only positive sizes are applied below.
            // Gravity defaults to LEFT.
            int textSize = 0;
            Typeface typeface = null;
            CharSequence text = null;
            int gravity = Gravity.LEFT;
            // Values are resolved through the theme, with the Widget_FLStaticTextView style
            // supplying any attribute the layout leaves out.
            TypedArray ta = context.getTheme().obtainStyledAttributes(attrs, R.styleable.FLStaticTextView, R.style.Widget_FLStaticTextView,
                    R.style.Widget_FLStaticTextView);
            int paddingLeft = 0;
            int paddingTop = 0;
            int paddingRight = 0;
            int paddingBottom = 0;
            for (int i = 0; i < ta.length(); ++i) {
                int index = ta.getIndex(i);
                // The case numbers are positions in R.styleable.FLStaticTextView, and each index
                // is dispatched to the matching setter.
                switch (index) {
                    case 3: // gravity
                        gravity = ta.getInt(index, 0);
                        break;
                    case 0: // text size
                        // Already converted to pixels, which is why the size is later set with
                        // COMPLEX_UNIT_PX.
                        textSize = ta.getDimensionPixelSize(index, textSize);
                        break;
                    case 9: // text
                        text = ta.getText(index);
                        break;
                    case 1: // text color
                        int textColor = ta.getColor(index, 0);
                        if (button != null) {
                            button.setTextColor(textColor);
                        } else if (textView != null) {
                            textView.setTextColor(textColor);
                        }
                        break;
                    case 20: // font name
                        String font = ta.getString(index);
                        // A name that resolves to no typeface leaves typeface null, so no typeface
                        // is set.
                        typeface = FlipboardManager.instance.getTypefaceByName(font);
                        break;
                    case 4: // padding
                        // Sets all four sides. A side-specific case handled later in the loop
                        // overrides just that side.
                        paddingBottom = paddingTop = paddingRight = paddingLeft = ta.getDimensionPixelSize(index, 0);
                        break;
                    case 5: // padding left
                        paddingLeft = ta.getDimensionPixelSize(index, 0);
                        break;
                    case 6: // padding top
                        paddingTop = ta.getDimensionPixelSize(index, 0);
                        break;
                    case 7: // padding right
                        paddingRight = ta.getDimensionPixelSize(index, 0);
                        break;
                    case 8: // padding bottom
                        paddingBottom = ta.getDimensionPixelSize(index, 0);
                        break;
                }
            }

            // set common View attributes
            view.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);

            // set TextView attributes
            if (textSize > 0) {
                if (button != null) {
                    button.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                } else if (textView != null) {
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                }
            }
            if (button != null) {
                // Gravity is always applied, so a view without a gravity attribute is set to LEFT
                // explicitly.
                button.setGravity(gravity);
            } else if (textView != null) {
                textView.setGravity(gravity);
            }


            if (typeface != null) {
                if (button != null) {
                    button.setTypeface(typeface);
                } else if (textView != null) {
                    textView.setTypeface(typeface);
                }
            }
            if (text != null) {
                if (button != null) {
                    button.setText(text);
                } else if (textView != null) {
                    textView.setText(text);
                }
            }


            // These framework attributes are outside the custom styleable and are read separately.
            // In the resulting array, indices 0, 1 and 2 follow this order: id, background,
            // onClick.
            int[] attrsToForward = { android.R.attr.id, android.R.attr.background, android.R.attr.onClick };
            TypedArray a = context.obtainStyledAttributes(attrs, attrsToForward);
            TypedArray ta2 = context.getTheme().obtainStyledAttributes(attrsToForward);

            // The id and background are set only when the layout supplies them, so views keep
            // their defaults otherwise.
            if (a.hasValue(0)) {
                int id = a.getResourceId(0, 0);
                view.setId(id);
            }
            if (a.hasValue(1)) {
                // background resource
                int id = a.getResourceId(1, 0);
                view.setBackgroundResource(id);
            }
            if (parent != null) {
                // The parent must be a ViewGroup. Its generateLayoutParams reads the layout_
                // attributes such as width and height from the same attribute set.
                ViewGroup.LayoutParams params = ((ViewGroup) parent).generateLayoutParams(attrs);
                view.setLayoutParams(params);
            }
            String clickName = null;

            // Null when the layout has no onClick, in which case no click listener is attached.
            clickName = a.getString(2);
            if (clickName != null) {
                // The onClick name is passed on to OnClickAttributeListener; only the name is
                // stored here.
                view.setOnClickListener(new OnClickAttributeListener(this, clickName));
            }
        }

        return view;
    }

    /**
     * Carries out an android:onClick attribute for a view the factory created: calls the named public
     * method, taking the view, on the view's context (the activity).
     */
    static class OnClickAttributeListener implements View.OnClickListener {
        final FixSamsungCrashFactory factory;
        final String methodName;
        /**
         * Cached after the first successful lookup, so reflection runs only on the first click.
         */
        private Method method;

        OnClickAttributeListener(FixSamsungCrashFactory factory, String methodName) {
            this.factory = factory;
            this.methodName = methodName;
        }

        @Override
        public void onClick(View v) {
            // The method is looked up on the runtime class of the view's context, so the method
            // must be declared or inherited there.
            Object target = v.getContext();
            try {
                if (method == null) {
                    // getMethod finds only public methods, inherited ones included, with exactly
                    // one View parameter.
                    method = target.getClass().getMethod(methodName, View.class);
                }
                method.invoke(target, v);
            } catch (NoSuchMethodException e) {
                // Each reflection failure is rethrown as an unchecked IllegalStateException naming
                // the method, so a bad onClick fails on the first click rather than at inflation.
                throw new IllegalStateException("Could not find a method " + methodName + "(View) in " + target.getClass() + " for onClick", e);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException("Could not execute non-public method " + methodName + " for onClick", e);
            } catch (InvocationTargetException e) {
                throw new IllegalStateException("Could not execute method " + methodName + " for onClick", e);
            }
        }
    }
}
