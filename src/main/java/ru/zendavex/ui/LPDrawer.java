/*
 * Drawer layout whose back-key handling closes an open start-side drawer, and which holds
 * references the host sets after construction: the activity, the content frame, the list and the
 * navigation view. The activity reference decides whether back closes the drawer or is passed on.
 */
package ru.zendavex.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.FrameLayout;
import android.widget.ListView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.navigation.NavigationView;

public class LPDrawer extends DrawerLayout {

	private static final String TAG = "LPDrawer";
	
	/**
	 * Фрагмент для отображения выбранного пункта
	 */
	private FrameLayout frame;

	/**
	 * Обработчик событий, возникающих в результате воздействия на пункты выдвигающейся панели
	 */
	private ListView drawer;

	/**
	 * Возвышение от края для выдвигающейся панели
	 */
	private int top;

	/**
	 * Активити, из которой вызывается панель
	 */
	private FragmentActivity activity;

	public NavigationView drawerNav;

	public LPDrawer(Context context) {
		super(context);
	}
	
	public LPDrawer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public LPDrawer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Back with the start drawer closed returns false so the key goes elsewhere. Other keys
		// get the default handling.
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			if (isDrawerOpen(GravityCompat.START)) {
				// With an empty fragment back stack the key is not consumed and the drawer stays
				// open. A null activity skips this check, so the drawer always closes.
				if(activity != null && activity.getSupportFragmentManager().getBackStackEntryCount() == 0)
					return false;

				closeDrawer(GravityCompat.START);
				return true;
			}
			return false;
		}
		return super.onKeyUp(keyCode, event);
	}

	/**
	 * Задать {@link #activity}
	 */
	public void setActivity(FragmentActivity activity) {
		this.activity = activity;
	}

	/**
	 * Задать {@link #frame}
	 */
	public void setFrame(FrameLayout frame) {
		this.frame = frame;
	}

	/**
	 * Задать {@link #drawer}
	 */
	public void setDrawer(ListView drawer) {
		this.drawer = drawer;
		// Reads the list's top padding at set time; the list must not be null.
		top = drawer.getPaddingTop();
	}

	public void setNavView(NavigationView nav_drawer) { drawerNav = nav_drawer; }
}
