/*
 * Shows every page layout template in the application's matchingTemplates list as a row with its
 * name, its description and a drawn preview of its areas. There is a portrait preview, plus a
 * landscape one in tablet mode, where rows sit in a two-column grid. The adapter builds each row
 * from scratch, and tapping a row lays a full-screen fragment over the activity that shows the
 * template's debug text.
 */
package flipboard.activities;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;

import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.gui.FLStaticTextView;
import flipboard.model.SectionPageTemplate;
import flipboard.toolbox.AndroidUtil;
import flipboard.toolbox.JavaUtil;

import java.util.List;

public class DebugLayoutActivity extends FlipboardActivity {

    /**
     * Draws one template as numbered coloured rectangles, in portrait or landscape according to
     * the flag it was built with.
     */
    private static class DebugTemplateView extends View {
        Paint paint;
        final DebugLayoutActivity activity;
        private final boolean portrait;
        private final SectionPageTemplate template;

        public DebugTemplateView(DebugLayoutActivity activity, Context context, SectionPageTemplate template, boolean portrait) {
            super(context);
            this.activity = activity;
            paint = new Paint();
            this.template = template;
            this.portrait = portrait;
            // 32 density-independent pixels, scaled to device pixels for the area numbers.
            paint.setTextSize(32 * getResources().getDisplayMetrics().density);
            paint.setTypeface(activity.flipboardManager.typeface);
            AndroidUtil.setupPaint(paint);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int screenWidth = AndroidUtil.getScreenWidth();
            int screenHeight = AndroidUtil.getScreenHeight();
            int longEdge = Math.max(screenWidth, screenHeight);
            int shortEdge = Math.min(screenWidth, screenHeight);
            // The view's height follows the device screen's aspect ratio. For example, on a
            // 1920x1080 screen the aspect is about 1.78; a 540-pixel-wide portrait view is 960
            // tall and a landscape one is 303 tall.
            float aspect = (float) longEdge / shortEdge;
            if (portrait) {
                setMeasuredDimension(width, (int) (aspect * width));
            } else {
                setMeasuredDimension(width, (int) (width / aspect));
            }
        }

        @Override
        protected void onDraw(Canvas canvas) {
            int width = getWidth();
            int height = getHeight();
            paint.setColor(Color.GRAY);
            canvas.drawRect(0, 0,
                    width, height, paint);
            int count = 0;
            for (SectionPageTemplate.Area area : template.getAreas(portrait)) {
                // Area positions and sizes are fractions of the view and are scaled by its width
                // and height.
                float left = area.getX(portrait) * width;
                float top = area.getY(portrait) * height;
                float right = left + area.getWidth(portrait) * width;
                float bottom = top + area.getHeight(portrait) * height;
                int grp = count / 3;
                // Colours cycle red, green, blue, and each group of three gets a new intensity
                // kept between 128 and 255. For example, the groups give 128, 188, 248, then 180,
                // because (3 × 60) % 128 is 52.
                int intensity = ((grp * 60) % 128) + 128;
                int color = count % 3;
                paint.setColor(color == 0 ? Color.rgb(intensity, 0, 0) :
                        (color == 1 ? Color.rgb(0, intensity, 0) :
                                Color.rgb(0, 0, intensity)));
                // Inset by 2 pixels on each side, so neighbouring areas are divided by grey gaps.
                canvas.drawRect(left + 2, top + 2, right - 2, bottom - 2, paint);
                paint.setColor(Color.WHITE);
                // The label uses the count after incrementing, so areas are numbered from 1. The
                // text is centred by its measured width, and the baseline is set half a text
                // height below the centre.
                String index = String.valueOf(++count);
                canvas.drawText(index,
                        left + ((right - left) / 2f) - (paint.measureText(index) / 2f),
                        top + ((bottom - top) / 2f) + (paint.getTextSize() / 2f),
                        paint);
            }
            super.onDraw(canvas);
        }
    }

    private class Adapter extends BaseAdapter implements AdapterView.OnItemClickListener {

        DebugLayoutActivity activity = DebugLayoutActivity.this;
        /**
         * Read once when the adapter is built; later changes to the application's list reach the
         * adapter only if the same list object is changed.
         */
        List<SectionPageTemplate> templates = FlipboardApplication.instance.matchingTemplates;

        @Override
        public Object getItem(int location) {
            return getTemplate(location);
        }

        public int getCount() {
            return templates.size();
        }

        private SectionPageTemplate getTemplate(int i) {
            return templates.get(i);
        }

        public long getItemId(int i) {
            return i;
        }

        /**
         * A new row is built for every call and the passed-in view is ignored, so each row costs a
         * fresh set of views.
         */
        public View getView(int i, View view, ViewGroup group) {
            final SectionPageTemplate template = getTemplate(i);
            LinearLayout linearlayout = new LinearLayout(activity);
            linearlayout.setOrientation(LinearLayout.VERTICAL);
            int spacing = activity.getResources().getDimensionPixelSize(R.dimen.standard_spacing);
            linearlayout.setPadding(spacing, spacing, spacing, spacing);
            FLStaticTextView name = new FLStaticTextView(activity);
            name.setText((new StringBuilder("Name: ")).append(template.name).toString());
            linearlayout.addView(name);
            FLStaticTextView description = new FLStaticTextView(activity);
            description.setText((new StringBuilder("Description: ")).append(template.description).toString());
            linearlayout.addView(description);
            LinearLayout hBox = new LinearLayout(activity);
            hBox.setOrientation(LinearLayout.HORIZONTAL);
            hBox.setGravity(Gravity.CENTER_VERTICAL);
            // With weights 10 and 15, the portrait preview takes two fifths of the row and the
            // landscape preview three fifths, minus templateGap. On a phone the portrait preview
            // alone fills the row.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 10f);
            hBox.addView(new DebugTemplateView(activity, activity, template, true), params);
            if (FlipboardApplication.instance.isTabletMode) {
                params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 15f);
                params.leftMargin = templateGap;
                hBox.addView(new DebugTemplateView(activity, activity, template, false), params);
            }
            linearlayout.addView(hBox);
            return linearlayout;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int i, long l) {
            final SectionPageTemplate template = getTemplate(i);
            // The fragment is added on top of the activity's whole content view, showing the
            // template's fields as text on a coloured background.
            activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new FlipboardFragment() {

                @Override
                public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
                    FLStaticTextView textview = new FLStaticTextView(inflater.getContext());
                    textview.setBackgroundResource(R.color.fl_check_text);
                    textview.setText(JavaUtil.toDebugString(template));
                    return textview;
                }
            }).commit();
        }
    }

    /**
     * Pixel gap between the portrait and landscape previews, read in onCreate before any row is
     * built.
     */
    int templateGap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        templateGap = getResources().getDimensionPixelSize(R.dimen.comment_item_spacing);
        setContentView(R.layout.content_drawer_list);
        // The layout is inflated a second time as a detached tree, changed, and then set as the
        // content view in place of the first one.
        ViewGroup rootView = (ViewGroup) View.inflate(this, R.layout.content_drawer_list, null);
        Adapter adapter = new Adapter();
        if (FlipboardApplication.instance.isTabletMode) {
            // In tablet mode, the list from the layout is swapped for a two-column grid that uses
            // the same adapter and click handling.
            rootView.removeView(rootView.findViewById(R.id.debug_layout_list));
            GridView gridView = new GridView(this);
            gridView.setAdapter(adapter);
            gridView.setNumColumns(2);
            gridView.setOnItemClickListener(adapter);
            rootView.addView(gridView);
        } else {
            ListView listView = (ListView) rootView.findViewById(R.id.debug_layout_list);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(adapter);
        }
        setContentView(rootView);
        getToolbar().setTitle("Layout templates");
    }


}
