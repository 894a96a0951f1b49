// Stand-in for lib.sidemenu.view.SideMenu (a ResideMenu-style side menu library, not served; obfuscated
// callers named it g.j.a.a). attachToActivity wraps the activity's view; the right-hand menu
// (layout residemenu_custom_right_scrollview) slides in over it when opened, by openMenu or by a right-to-left
// swipe that does not start on an ignored view. Its items come from <array>s of @string ids; a tap on one
// closes the menu and reports the string id to the SideMenuListener. A tap beside the open menu closes it.
// The stand-in has the right-hand menu only.
package lib.sidemenu.view;

import android.app.Activity;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renlario.juicebox.R;
import com.renlario.juicebox.unit_details.SideMenuListener;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SideMenu extends FrameLayout {
    public static final int DIRECTION_LEFT = 0;
    public static final int DIRECTION_RIGHT = 1;

    protected int menuArray;
    private final Activity activity;
    private final SideMenuListener listener;
    private final View shadow;
    private final View rightMenuView;
    private final LinearLayout itemsLayout;
    private final List<View> ignoredViews = new ArrayList<>();
    private final Set<Integer> disabledSwipeDirections = new HashSet<>();
    private View content;
    private boolean shadowVisible = true;
    private float scaleValue;
    private boolean opened;
    private float downX;
    private boolean swipeAllowed;

    public SideMenu(Activity activity, SideMenuListener listener, int menuArray) {
        super(activity);
        this.activity = activity;
        this.listener = listener;
        this.menuArray = menuArray;
        shadow = new View(activity);
        shadow.setBackgroundColor(0x88000000);
        shadow.setOnClickListener(v -> closeMenu());
        rightMenuView = LayoutInflater.from(activity).inflate(R.layout.residemenu_custom_right_scrollview, this, false);
        itemsLayout = rightMenuView.findViewById(R.id.layout_right_menu);
        buildMenu();
    }

    /** Fills the menu; subclasses add their own sections. */
    protected void buildMenu() {
        attachToActivity(activity);
        addMenuItems(menuArray);
    }

    public Activity getActivity() {
        return activity;
    }

    public View getRightMenuView() {
        return rightMenuView;
    }

    /** Whether the content is dimmed while the menu is open. */
    public void setShadowVisible(boolean visible) {
        shadowVisible = visible;
    }

    /** How much the content shrinks while the menu is open: 0 leaves it as it is, 0.5 halves it. */
    public void setScaleValue(float scaleValue) {
        this.scaleValue = scaleValue;
    }

    /** Puts the activity's view inside this menu, and this menu in the window in its place. */
    public void attachToActivity(Activity activity) {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        content = decor.getChildAt(0);
        decor.removeViewAt(0);
        addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(shadow, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        int width = getResources().getDisplayMetrics().widthPixels * 2 / 3;
        addView(rightMenuView, new LayoutParams(width, LayoutParams.MATCH_PARENT, Gravity.END));
        shadow.setVisibility(GONE);
        rightMenuView.setVisibility(GONE);
        decor.addView(this, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** Adds one item for each @string id of the array, in order. */
    public void addMenuItems(int arrayResId) {
        TypedArray items = getResources().obtainTypedArray(arrayResId);
        float density = getResources().getDisplayMetrics().density;
        for (int i = 0; i < items.length(); i++) {
            final int stringId = items.getResourceId(i, 0);
            TextView item = new TextView(activity);
            item.setText(stringId);
            item.setTextColor(Color.WHITE);
            item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            item.setPadding(0, (int) (12 * density), 0, (int) (12 * density));
            item.setOnClickListener(v -> {
                closeMenu();
                listener.onItemSelected(stringId);
            });
            itemsLayout.addView(item);
        }
        items.recycle();
    }

    /** Swipes that start on this view do not open or close the menu. */
    public void addIgnoredView(View view) {
        ignoredViews.add(view);
    }

    public void setSwipeDirectionDisable(int direction) {
        disabledSwipeDirections.add(direction);
    }

    public void openMenu(int direction) {
        opened = true;
        // an undimmed shadow still takes the tap beside the menu that closes it
        shadow.setVisibility(shadowVisible ? VISIBLE : INVISIBLE);
        rightMenuView.setVisibility(VISIBLE);
        if (content != null) {
            content.setPivotX(0);
            content.setPivotY(getHeight() / 2f);
            content.setScaleX(1 - scaleValue);
            content.setScaleY(1 - scaleValue);
        }
    }

    public void closeMenu() {
        opened = false;
        shadow.setVisibility(GONE);
        rightMenuView.setVisibility(GONE);
        if (content != null) {
            content.setScaleX(1);
            content.setScaleY(1);
        }
    }

    public boolean isOpened() {
        return opened;
    }

    private boolean onIgnoredView(MotionEvent ev) {
        Rect rect = new Rect();
        for (View view : ignoredViews) {
            if (view.getGlobalVisibleRect(rect) && rect.contains((int) ev.getRawX(), (int) ev.getRawY())) {
                return true;
            }
        }
        return false;
    }

    /** The activity hands every touch here: swipes open or close the menu, and the touch goes on to the views. */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getRawX();
            swipeAllowed = !onIgnoredView(ev);
        } else if (ev.getActionMasked() == MotionEvent.ACTION_UP && swipeAllowed) {
            float dx = ev.getRawX() - downX, min = 80 * getResources().getDisplayMetrics().density;
            if (!opened && dx < -min && !disabledSwipeDirections.contains(DIRECTION_RIGHT)) {
                openMenu(DIRECTION_RIGHT);
            } else if (opened && dx > min) {
                closeMenu();
            }
        }
        return super.dispatchTouchEvent(ev);
    }
}
